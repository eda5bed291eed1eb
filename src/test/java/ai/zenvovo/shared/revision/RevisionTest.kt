/*
 * Tests revision scheduling on surah 112, recited in full twice, one day apart, starting three
 * days ago. It covers the completions CompletionManager derives, the review wird RevisionManager
 * builds, and RevisionAlgorithm's bucket moves for given mistakes-per-page scores.
 */
package ai.zenvovo.shared.revision

import ai.zenvovo.shared.RecordingEmitter
import ai.zenvovo.shared.add
import ai.zenvovo.shared.session
import ai.zenvovo.shared.stats.StatsManager
import ai.zenvovo.shared.testDbManager
import ai.zenvovo.shared.wird.Ayah
import ai.zenvovo.shared.wird.Position
import ai.zenvovo.shared.wird.WirdGenerator
import ai.zenvovo.shared.wird.fractionOfPage
import ai.zenvovo.shared.wird.json
import ai.zenvovo.shared.wird.newAyah
import ai.zenvovo.shared.wird.newAyahRange
import ai.zenvovo.shared.wird.nowMs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RevisionTest {
    private val day = 86_400_000L
    private val t0 = nowMs() - 3 * day
    /**
     * Inserted when the test instance is built, before statsManager reads the database.
     */
    private val dbManager = testDbManager().also {
        // Surah 112 recited in full twice: once with a mistake on 112:2, then without.
        it.db().add(
            session("s1", 112 to 1, 112 to 4, t0, mistakes = listOf(Position(112, 2, 1))),
            session("s2", 112 to 1, 112 to 4, t0 + day),
        )
    }
    private val statsManager = StatsManager(RecordingEmitter(), CoroutineScope(Dispatchers.Default), dbManager)
    /**
     * Page span of the whole surah, summed from each ayah's fraction of a page.
     */
    private val surahPages = (1..4).sumOf { Ayah(112000 + it).fractionOfPage() }

    @After
    fun close() = dbManager.closeDB()

    @Test
    fun calculatesEachFullPassOverASurahWithItsMistakesPerPage() {
        val completions = json.decodeFromString<Map<Int, List<CompletionEvent>>>(
            CompletionManager(statsManager).calculateCompletions(),
        )
        val events = completions.getValue(112)
        // One completion per full pass, oldest first.
        assertEquals(listOf(t0, t0 + day), events.map { it.endTimestamp })
        // One mistake divided by the surah's pages; the clean pass scores 0.
        assertEquals(1 / surahPages, events[0].mppScore, 1e-9)
        assertEquals(0.0, events[1].mppScore, 0.0)
    }

    @Test
    fun schedulesTheDueSurahAsAReviewWird() {
        val generator = WirdGenerator(RecordingEmitter(), CoroutineScope(Dispatchers.Default), dbManager)
        val result = json.decodeFromString<BalancedRevisionResult>(
            RevisionManager(statsManager, generator).getBalancedRevisionResult(7, 1, 2.0, 4.0, 5.0, 3),
        )
        // The last pass was a day ago and bucket 1 waits one base cycle, so surah 112 is due now.
        assertEquals(t0 + 2 * day, result.revisionResults.surahStates.getValue(112).nextReviewDate)
        // The plan covers the whole surah, 112:1 to 112:4.
        assertEquals(listOf(newAyahRange(newAyah(112001), newAyah(112004))), result.wirdCalculationResult.sessions.first().plan.ayahRanges)
        // Nothing is recited yet in this session, so all the surah's pages are due.
        assertEquals(surahPages, result.currentSessionProgress.pagesDue, 1e-9)
        assertEquals(0.0, result.currentSessionProgress.pagesCompleted, 0.0)
    }

    @Test
    fun bucketsMoveWithTheMistakesPerPageScore() {
        val settings = RevisionSettings(requiredConsecutiveSuccesses = 2, baseCycleDays = 1)
        // Builds one event per score at time i * day, all for surah 1, ayahs 1 to 7, and returns
        // surah 1's state.
        fun run(vararg mpps: Double) = RevisionAlgorithm.calculateRevisionResults(
            mpps.mapIndexed { i, mpp -> CompletionEvent(1, "2026-01-1$i", "2026-01-1$i", i * day, i * day, 1001, 1007, mpp) },
            settings,
        ).surahStates.getValue(1)

        // Scores of 1.0 then 2.0 advance to bucket 2, with the next review two days after the last
        // pass at day 1.
        val advanced = run(1.0, 2.0)
        assertEquals(RevisionBucketType.BUCKET_2, advanced.bucketType)
        assertEquals(day + 2 * day, advanced.nextReviewDate)
        // A third score of 3.0 keeps bucket 2, while 4.5 drops back to bucket 1.
        assertEquals(RevisionBucketType.BUCKET_2, run(1.0, 2.0, 3.0).bucketType)
        assertEquals(RevisionBucketType.BUCKET_1, run(1.0, 2.0, 4.5).bucketType)
        // After three advances, a 6.0 gives AGAIN and leaves the surah in bucket 1.
        assertEquals(
            listOf(RevisionAction.ADVANCE, RevisionAction.ADVANCE, RevisionAction.ADVANCE, RevisionAction.AGAIN),
            run(1.0, 1.0, 1.0, 6.0).history.map { it.action },
        )
        assertEquals(RevisionBucketType.BUCKET_1, run(1.0, 1.0, 1.0, 6.0).bucketType)
    }
}
