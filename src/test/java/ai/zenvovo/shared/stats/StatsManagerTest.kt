/*
 * Tests StatsManager's calculateStats, which returns a JSON map from ayah id to AyahStats.
 * Sessions are seeded through shared test helpers, and a second call should continue from the
 * stored checkpoint. Manual entries, passed as JSON, can override the memorization state.
 */
package ai.zenvovo.shared.stats

import ai.zenvovo.shared.RecordingEmitter
import ai.zenvovo.shared.add
import ai.zenvovo.shared.session
import ai.zenvovo.shared.testDbManager
import ai.zenvovo.shared.wird.Position
import ai.zenvovo.shared.wird.RecitationMode
import ai.zenvovo.shared.wird.json
import ai.zenvovo.shared.wird.nowMs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StatsManagerTest {
    private val dbManager = testDbManager()
    private val manager = StatsManager(RecordingEmitter(), CoroutineScope(Dispatchers.Default), dbManager)
    private val t0 = nowMs() - 3 * 86_400_000L

    @After
    fun close() = dbManager.closeDB()

    /**
     * Defaults to no manual entries.
     */
    private fun stats(manualEntries: String = "{}") = json.decodeFromString<Map<Int, AyahStats>>(manager.calculateStats(manualEntries))

    @Test
    fun calculatesAyahStatsAndContinuesFromTheCheckpoint() {
        dbManager.db().add(session("s1", 112 to 1, 112 to 4, t0, mistakes = listOf(Position(112, 2, 1))))
        val first = stats()
        // There is one entry for each of the Quran's 6236 ayahs, not only the recited ones.
        assertEquals(6236, first.size)
        val mistaken = first.getValue(112002)
        assertEquals(t0, mistaken.memorizedAt)
        assertEquals(1, mistaken.mistakeCount)
        // One mistake on an ayah that fills a given fraction of a page averages 1 divided by that
        // fraction in mistakes per page.
        assertEquals(1 / mistaken.fractionOfPage, mistaken.mppAvg, 1e-9)
        assertEquals(0, first.getValue(112001).mistakeCount)

        // Only the new session is replayed on top of the checkpoint.
        dbManager.db().add(session("s2", 112 to 1, 112 to 4, t0 + 86_400_000L))
        val second = stats().getValue(112002)
        // Per-session counts are kept in order: one mistake in s1, none in s2. So one of the two
        // sessions was without mistakes, giving an accuracy of 0.5.
        assertEquals(listOf(1, 0), second.mistakeCounts)
        assertEquals(0.5, second.ayahAccuracyAvg, 1e-9)
    }

    @Test
    fun aNotMemorizedMarkHidesEarlierSessionsAndATestMemorizesNothing() {
        dbManager.db().add(
            session("s1", 112 to 1, 112 to 1, t0),
            session("s2", 113 to 1, 113 to 1, t0, mode = RecitationMode.TEST),
        )
        // Marks 112001 as not memorized 1 ms after s1, which hides s1's memorization.
        val stats = stats("""{"112001":{"isMemorized":false,"timestamp":${t0 + 1}}}""")
        for (id in listOf(112001, 113001)) {
            val ayah = stats.getValue(id)
            assertEquals(1, ayah.readCount)
            assertEquals(0, ayah.reviewCount)
            // Neither the hidden recitation nor the TEST-mode one leaves a memorization date.
            assertNull(ayah.memorizedAt)
        }
    }
}
