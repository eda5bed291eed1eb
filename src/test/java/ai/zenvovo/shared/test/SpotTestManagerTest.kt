/*
 * Tests how SpotTestManager syncs with a local stub AppServer paging two at a time. Local spot
 * tests are uploaded first and then every page since the last sync is downloaded. The result
 * counts follow the same EntitySyncResult form as session sync. The server URL is passed through
 * the zenvovo.apiUrl system property, and tearDown undoes setup in reverse order.
 */
package ai.zenvovo.shared.test

import ai.zenvovo.shared.DBManager
import ai.zenvovo.shared.DriverFactory
import ai.zenvovo.shared.app.DefaultSharedEventEmitter
import ai.zenvovo.shared.getUnsyncedSpotTests
import ai.zenvovo.shared.session.EntitySyncError
import ai.zenvovo.shared.session.EntitySyncResult
import ai.zenvovo.shared.wird.SpotTest
import ai.zenvovo.shared.wird.json
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.appserver.AppServer

@RunWith(RobolectricTestRunner::class)
class SpotTestManagerTest {
    private val server = AppServer("tok", pageSize = 2).start().also { System.setProperty("zenvovo.apiUrl", it.baseUrl) }
    private val dbManager = DBManager(DriverFactory(RuntimeEnvironment.getApplication()))
    private val db = dbManager.initDB("sessions.db", isWalEnabled = false)
    private val manager = SpotTestManager(DefaultSharedEventEmitter, CoroutineScope(Dispatchers.Default), dbManager)

    @After
    fun tearDown() {
        manager.stop()
        server.stop()
        System.clearProperty("zenvovo.apiUrl")
        dbManager.closeDB()
    }

    /**
     * updatedAt is the only value that varies between spot tests besides the id, and it orders
     * them for downloads.
     */
    private fun spotTest(id: String, updatedAt: Long) = SpotTest(
        id = id, groupId = "g", settings = JsonObject(mapOf("rounds" to JsonPrimitive(2))), state = JsonObject(emptyMap()),
        score = 0.5, roundScores = listOf(true, false), createdAt = 1, startedAt = 2, endedAt = 3, updatedAt = updatedAt,
        date = "2026-12-17", version = "1",
    )

    private fun serverHolds(vararg tests: SpotTest) =
        tests.forEach { server.spotTests[it.id] = json.encodeToJsonElement(SpotTest.serializer(), it).jsonObject }

    @Test
    fun syncUploadsLocalSpotTestsThenDownloadsEveryPageSinceTheLastSync() {
        serverHolds(spotTest("r1", 10), spotTest("r2", 11), spotTest("r3", 12))
        manager.insertOrUpdateSpotTest(json.encodeToString(SpotTest.serializer(), spotTest("local", 20)))
        manager.start("tok", "1.0")

        // One upload, then four downloads: r1 to r3 plus the local test now on the server.
        assertEquals(EntitySyncResult(true, null, 1, 4), manager.syncSpotTests())
        // The uploaded spot test decodes back equal to the local one, nested JSON settings
        // included.
        assertEquals(spotTest("local", 20), json.decodeFromJsonElement(SpotTest.serializer(), server.spotTests.getValue("local")))
        assertEquals(listOf("local", "r1", "r2", "r3"), db.spotTestQueries.selectAll().executeAsList().map { it.id }.sorted())
        assertEquals(emptyList<SpotTest>(), db.getUnsyncedSpotTests())

        serverHolds(spotTest("r4", 30))
        // The next sync fetches only r4 and uploads nothing.
        assertEquals(EntitySyncResult(true, null, 0, 1), manager.syncSpotTests())
    }

    @Test
    fun failedUploadKeepsTheSpotTestUnsynced() {
        manager.insertOrUpdateSpotTest(json.encodeToString(SpotTest.serializer(), spotTest("local", 20)))
        manager.start("tok", "1.0")
        server.failWith = 500
        val result = manager.syncSpotTests()
        // The failed upload reports the stub's status and body, and nothing is downloaded.
        assertEquals(EntitySyncResult(false, EntitySyncError(500, """{"detail":"failing as asked"}"""), 1, 0), result)
        // The local spot test remains unsynced after the failure.
        assertEquals(listOf("local"), db.getUnsyncedSpotTests().map { it.id })
    }
}
