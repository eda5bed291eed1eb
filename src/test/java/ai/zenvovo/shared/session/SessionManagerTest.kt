/*
 * Tests how SessionManager syncs with a local stub AppServer and an on-disk Robolectric database,
 * and how it computes stats. Each test seeds rows on the server, in the database, or both. It then
 * starts the manager with a token and app version, calls a sync or stats method, and checks the
 * returned EntitySyncResult and the rows left on each side. The stub's base URL reaches the code
 * under test through the zenvovo.apiUrl system property. Field initialisers run in declaration
 * order, so that property is set before the database and manager are built.
 */
package ai.zenvovo.shared.session

import ai.zenvovo.shared.DBManager
import ai.zenvovo.shared.DriverFactory
import ai.zenvovo.shared.app.DefaultSharedEventEmitter
import ai.zenvovo.shared.app.AppState
import ai.zenvovo.shared.getSessionsWithMistakes
import ai.zenvovo.shared.getUnsyncedSessionsWithMistakes
import ai.zenvovo.shared.getUnsyncedWirds
import ai.zenvovo.shared.insertSessions
import ai.zenvovo.shared.leaderboard.hijriMonthStartTimes
import ai.zenvovo.shared.wird.Action
import ai.zenvovo.shared.wird.Ayah
import ai.zenvovo.shared.wird.MistakeType
import ai.zenvovo.shared.wird.Position
import ai.zenvovo.shared.wird.QuranQuantity
import ai.zenvovo.shared.wird.RecitationSessionMistake
import ai.zenvovo.shared.wird.Schedule
import ai.zenvovo.shared.wird.Session
import ai.zenvovo.shared.wird.SessionType
import ai.zenvovo.shared.wird.Surah
import ai.zenvovo.shared.wird.Wird
import ai.zenvovo.shared.wird.WirdSettings
import ai.zenvovo.shared.wird.json
import ai.zenvovo.shared.wird.letterCount
import ai.zenvovo.shared.wird.nowMs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.appserver.AppServer

@RunWith(RobolectricTestRunner::class)
class SessionManagerTest {
    /**
     * The stub expects the token "tok" and pages its listings two items at a time. The first sync
     * test's four downloads therefore span more than one page.
     */
    private val server = AppServer("tok", pageSize = 2).start().also { System.setProperty("zenvovo.apiUrl", it.baseUrl) }
    private val dbManager = DBManager(DriverFactory(RuntimeEnvironment.getApplication()))
    /**
     * Tests use this handle to seed and inspect rows directly, without going through the manager.
     */
    private val db = dbManager.initDB("sessions.db", isWalEnabled = false)
    private val manager = SessionManager(DefaultSharedEventEmitter, CoroutineScope(Dispatchers.Default), dbManager)

    @After
    fun tearDown() {
        // Teardown runs in reverse order of setup: the manager stops first, then the server, then
        // the property is cleared and the database is closed.
        manager.stop()
        server.stop()
        System.clearProperty("zenvovo.apiUrl")
        dbManager.closeDB()
    }

    /**
     * Every field except the id is fixed. Ayah 1002 is surah 1 ayah 2, in the surah times 1000
     * plus ayah numbering that Position(1, 2, 1) also points at.
     */
    private fun mistake(id: String) = RecitationSessionMistake(
        id = id, mistakeType = MistakeType.MISSED_WORDS, expectedTranscript = "a", receivedTranscript = "",
        positions = listOf(Position(1, 2, 1)), ayah = 1002, stateIndexStart = 0, stateIndexEnd = 1,
        startTimeMs = 0, endTimeMs = 10, createdAt = 1, updatedAt = 1,
    )

    /**
     * updatedAt also fills createdAt, startedAt and endedAt, so one number orders a session on
     * both sides. Each session carries one mistake named m-<id>, which lets tests check that
     * mistakes travel with their session.
     */
    private fun session(id: String, updatedAt: Long, type: SessionType = SessionType.RECITE, date: String = "2026-01-10",
                        start: Pair<Int, Int> = 1 to 1, end: Pair<Int, Int> = 1 to 7, duration: Long = 60_000) = Session(
        id = id, sessionType = type, createdAt = updatedAt, startedAt = updatedAt, endedAt = updatedAt, updatedAt = updatedAt,
        date = date, duration = duration, startSurahNumber = start.first, startAyahNumber = start.second,
        endSurahNumber = end.first, endAyahNumber = end.second, isDeleted = false, mistakes = listOf(mistake("m-$id")),
    )

    /**
     * Writes straight into the stub's map keyed by id, so seeding the same id again replaces the
     * earlier entry.
     */
    private fun serverHolds(vararg sessions: Session) =
        sessions.forEach { server.sessions[it.id] = json.encodeToJsonElement(Session.serializer(), it).jsonObject }

    private fun wird(id: String) = Wird(
        id = id, name = "Kahf", action = Action.RECITE, quantity = QuranQuantity.AllOf(), range = Surah(18),
        schedule = Schedule.Days(7), settings = WirdSettings(), isArchived = false, isDeleted = false,
        createdAt = 1, updatedAt = 2, iterations = emptyList(), editHistory = emptyList(),
    )

    @Test
    fun syncUploadsLocalSessionsThenDownloadsEveryPageSinceTheLastSync() {
        // Three sessions exist only on the server and one exists only locally and unsynced.
        serverHolds(session("r1", 10), session("r2", 11), session("r3", 12))
        manager.insertOrUpdateSession(json.encodeToString(Session.serializer(), session("local", 20)))
        manager.start("tok", "1.0")

        // The third number counts the one local upload. The fourth counts the four sessions
        // fetched back: r1 to r3 plus local, which is on the server by then.
        assertEquals(EntitySyncResult(true, null, 1, 4), manager.syncSessions(false))
        val posted = server.sessions.getValue("local")
        // The uploaded body nests the session's mistakes, so m-local reached the server with it.
        assertEquals(listOf("m-local"), (posted["mistakes"] as JsonArray).map { it.jsonObject["id"]!!.jsonPrimitive.content })
        assertEquals(listOf("local", "r1", "r2", "r3"), db.getSessionsWithMistakes().map { it.id }.sorted())
        // Downloaded sessions are stored together with their mistakes, not just the session row.
        assertEquals(listOf(mistake("m-r2")), db.getSessionsWithMistakes().single { it.id == "r2" }.mistakes)
        assertTrue(db.getUnsyncedSessionsWithMistakes().isEmpty())
        // The flag raised while a downloaded batch is being inserted must be lowered again once
        // the sync returns.
        assertFalse(AppState.isInsertingSyncedSessions.value)

        serverHolds(session("r4", 30))
        // The second sync uploads nothing and fetches only r4 (updatedAt 30), not r1 to r3 again.
        assertEquals(EntitySyncResult(true, null, 0, 1), manager.syncSessions(false))
    }

    @Test
    fun asyncSyncRunsOnTheDbScopeAndNeedsIt() {
        manager.start("tok", "1.0")
        // An async sync with no dbScope fails at once with "DB closed" and no counts.
        assertEquals(EntitySyncResult(false, EntitySyncError(null, "DB closed"), 0, 0), manager.syncSessions(true))
        manager.insertOrUpdateSession(json.encodeToString(Session.serializer(), session("local", 20)))
        manager.dbScope = CoroutineScope(Dispatchers.IO)
        // Once a dbScope is set, the async call returns ok with zero counts straight away. The
        // real upload happens later on that scope.
        assertEquals(EntitySyncResult(true, null, 0, 0), manager.syncSessions(true))
        val deadline = System.currentTimeMillis() + 10_000
        // Polls every 50 ms for up to 10 seconds until the background upload clears the unsynced
        // rows. If it times out, the assertions below fail.
        while (db.getUnsyncedSessionsWithMistakes().isNotEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertEquals(setOf("local"), server.sessions.keys)
        assertTrue(db.getUnsyncedSessionsWithMistakes().isEmpty())
    }

    @Test
    fun aSecondStartIsIgnoredUntilStop() {
        // The start with the wrong token takes effect and the next start is ignored, so the sync
        // is rejected.
        manager.start("wrong", "1.0")
        manager.start("tok", "1.0")
        assertEquals(false, manager.syncSessions().ok)
        manager.stop()
        // After stop, a new start is accepted and the right token now syncs.
        manager.start("tok", "1.0")
        assertEquals(EntitySyncResult(true, null, 0, 0), manager.syncSessions())
    }

    @Test
    fun syncBeforeStartFails() {
        assertEquals(EntitySyncResult(false, EntitySyncError(null, "SessionManager not started"), 0, 0), manager.syncSessions())
        // Unlike syncSessions, which returns a failed result, the leaderboard call throws when the
        // manager has not been started.
        assertThrows(IllegalStateException::class.java) { manager.calculateAndReportLeaderboardStats() }
    }

    @Test
    fun syncWhileTheServerFailsKeepsSessionsUnsyncedAndReportsTheStatus() {
        manager.insertOrUpdateSession(json.encodeToString(Session.serializer(), session("local", 20)))
        manager.start("tok", "1.0")
        // The stub now answers every request with status 500 and the detail body checked below.
        server.failWith = 500
        val result = manager.syncSessions()
        // The upload failure is reported with the status and raw body. The local session still
        // counts as one attempted upload, and nothing is downloaded.
        assertEquals(EntitySyncResult(false, EntitySyncError(500, """{"detail":"failing as asked"}"""), 1, 0), result)
        assertEquals(listOf("local"), db.getUnsyncedSessionsWithMistakes().map { it.id })
        // With nothing to upload, the failing download is the error.
        db.sessionQueries.updateSyncedAt(1, listOf("local"), Long.MAX_VALUE)
        val download = manager.syncSessions()
        assertEquals(false, download.ok)
        // With no upload to make, the failed download's message starts with the status code.
        assertTrue(download.error!!.message.startsWith("Error fetching sessions: 500"))
    }

    @Test
    fun syncWirdsUploadsOnlyUnsyncedWirds() {
        manager.insertOrUpdateWirds(json.encodeToString(ListSerializer(Wird.serializer()), listOf(wird("w1"))))
        // A syncedAt value marks w2 as already synced, so only w1 is uploaded.
        manager.insertOrUpdateWirds(json.encodeToString(ListSerializer(Wird.serializer()), listOf(wird("w2"))), syncedAt = "5")
        manager.start("tok", "1.0")
        assertEquals(EntitySyncResult(true, null, 1, 0), manager.syncWirds())
        assertEquals(setOf("w1"), server.wirds.keys)
        assertTrue(db.getUnsyncedWirds().isEmpty())
    }

    @Test
    fun sessionStatsCountTheDateRange() {
        // Of the four sessions, c is dated February, outside the range, and d is deleted. So only
        // a (60 s RECITE, 1:1 to 1:7) and b (30 s READ, 2:1 to 2:5) count.
        db.insertSessions(listOf(
            session("a", 1, date = "2026-01-10"),
            session("b", 2, SessionType.READ, "2026-01-11", start = 2 to 1, end = 2 to 5, duration = 30_000),
            session("c", 3, date = "2026-02-01", start = 3 to 1, end = 3 to 2),
            session("d", 4, date = "2026-01-12").copy(isDeleted = true),
        ))
        val stats = json.decodeFromString(SessionManager.SessionStats.serializer(),
            manager.calculateSessionStatsWithinDateRange("2026-01-01", "2026-01-31"))
        // Adds up the letters of the 12 ayahs a and b cover, numbered surah times 1000 plus ayah.
        val letters = ((1..7).map { Ayah(1000 + it) } + (1..5).map { Ayah(2000 + it) }).sumOf { it.letterCount() }
        // The 90_000 is a's 60 s plus b's 30 s, and the letter figure is ten per letter over those
        // 12 ayahs.
        assertEquals(SessionManager.SessionStats(90_000, 60_000, 0, 0, 7, letters * 10L, (1..12).toList()), stats)
    }

    @Test
    fun leaderboardStatsOfTheCurrentHijriMonthAreReported() {
        val now = nowMs()
        // Picks the latest hijri month that starts at or before now.
        val bucket = hijriMonthStartTimes.last { it.startTimeMs <= now }
        // "before" lies 1 ms before that month starts, so only the 45 s "now" session should be
        // reported.
        db.insertSessions(listOf(session("now", now, duration = 45_000), session("before", bucket.startTimeMs - 1)))
        manager.start("tok", "1.0")
        assertEquals("""{"success":true}""", manager.calculateAndReportLeaderboardStats())
        val reported = server.leaderboardStats.single()
        assertEquals(bucket.hijriMonthId, reported["hijriBucket"]!!.jsonPrimitive.content)
        assertEquals(45_000L, reported["engagement"]!!.jsonPrimitive.long)
    }
}
