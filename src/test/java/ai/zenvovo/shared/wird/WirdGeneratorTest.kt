/*
 * Runs the wird generator against a Robolectric test database. Sessions are added to the database,
 * and a wird and its iteration are encoded to JSON and passed in. The test then decodes the JSON
 * results: session plans and statuses, per-ayah stats, cached iterations, today's progress and
 * progress previews. One test drives the background worker and reads its events from the recording
 * emitter. Another calls generateWirdProgress directly to compare strict and free ordering.
 */
package ai.zenvovo.shared.wird

import ai.zenvovo.shared.RecordingEmitter
import ai.zenvovo.shared.add
import ai.zenvovo.shared.insertWirds
import ai.zenvovo.shared.session
import ai.zenvovo.shared.testDbManager
import ai.zenvovo.shared.srs.PendingRound
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.serialization.encodeToString
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit
import kotlin.time.Duration.Companion.days

@RunWith(RobolectricTestRunner::class)
class WirdGeneratorTest {
    /**
     * All tests share one database manager; it is closed after each test.
     */
    private val dbManager = testDbManager()
    private val db = dbManager.db()
    private val emitter = RecordingEmitter()
    /**
     * This generator gets its own Default-dispatcher scope. The worker test swaps in a scope it
     * can cancel.
     */
    private val generator = WirdGenerator(emitter, CoroutineScope(Dispatchers.Default), dbManager)
    /**
     * A single iteration that starts at the beginning of today, so the helper wird's one daily
     * session is due today.
     */
    private val iteration = WirdIteration("i1", startOfToday().toEpochMilliseconds(), getStringifiedDate(nowMs()))

    @After
    fun close() = dbManager.closeDB()

    /** All of surahs 112 to 114 (15 ayahs), due by the end of today. */
    private fun wird(action: Action = Action.RECITE) = Wird(
        id = "w1", name = "Last three", action = action, quantity = QuranQuantity.AllOf(),
        range = QuranRange(Surah(112), Surah(114)), schedule = Schedule.Days(1), settings = WirdSettings(),
        isArchived = false, isDeleted = false, createdAt = 1L, updatedAt = 2L,
        iterations = listOf(iteration), editHistory = emptyList(),
    )

    /**
     * Sums fractionOfPage over a span of ids passed through idToHash. The page totals below are
     * therefore built from the same per-ayah shares that the generator uses, and compared within
     * 1e-9.
     */
    private fun pages(from: Int, to: Int) = (from..to).sumOf { Ayah(idToHash(it)).fractionOfPage() }

    @Test
    fun generatesTheSessionsOfAWird() {
        // One second ago, so the session falls inside today's iteration.
        db.add(session("s1", 112 to 1, 112 to 4, nowMs() - 1000))
        val result = json.decodeFromString<WirdCalculationResult>(
            generator.generateWirdSessions(json.encodeToString(wird()), json.encodeToString(iteration)),
        )
        assertEquals(1, result.sessionsCount)
        val plan = result.sessions.single()
        // With AllOf and a daily schedule, the whole range forms one session from 112:1 to 114:6.
        assertEquals(listOf(newAyahRange(newAyah(112001), newAyah(114006))), plan.plan.ayahRanges)
        assertEquals(SessionStatus.DUE, plan.status)
        assertEquals(listOf("s1"), plan.sessionIds)
        // ayahStats has one entry for each of the 15 ayahs in range order. Only surah 112's four
        // ayahs, which s1 read, have stats.
        assertEquals(List(4) { true } + List(11) { false }, result.ayahStats.map { it != null })
    }

    @Test
    fun onlyMistakeTrackingModesCountMistakes() {
        db.add(
            session("c", 112 to 1, 112 to 2, nowMs() - 2000, mistakes = listOf(Position(112, 2, 1))),
            session("f", 113 to 1, 113 to 2, nowMs() - 1000, mode = RecitationMode.FOLLOW_ALONG, mistakes = listOf(Position(113, 2, 1))),
        )
        val stats = json.decodeFromString<WirdCalculationResult>(
            generator.generateWirdSessions(json.encodeToString(wird()), json.encodeToString(iteration)),
        ).ayahStats
        // The first six entries are 112:1 to 112:4 and then 113:1 and 113:2. Session c records one
        // mistake at 112:2. The follow-along session marks 113:1 and 113:2 as read with zero
        // mistakes. 112:3 and 112:4 were never read, so they are null.
        assertEquals(listOf(0, 1, null, null, 0, 0), stats.take(6).map { it?.mistakeCount })
    }

    @Test
    fun cachesAnIterationAndReadsItBack() {
        db.insertWirds(listOf(wird()))
        db.add(session("s1", 112 to 1, 112 to 4, nowMs() - 1000))
        val wirdJson = json.encodeToString(wird())
        val iterationJson = json.encodeToString(iteration)

        // Before anything is cached, the lookup returns an empty string.
        assertEquals("", generator.getValidCachedWirdIteration(wirdJson, iterationJson))
        // The call returns the id of the iteration it computed. It returns an empty string when
        // every cached iteration is still valid.
        assertEquals("i1", generator.cacheAllCurrentWirdIterations())
        // The cache is still valid, so nothing is recomputed.
        assertEquals("", generator.cacheAllCurrentWirdIterations())
        val cached = json.parseToJsonElement(generator.getValidCachedWirdIteration(wirdJson, iterationJson)).toString()
        assertTrue(cached, cached.contains("\"sessionsCount\":1"))
        val sessions = json.decodeFromString<List<WirdSession>>(generator.getCachedWirdSessions("i1"))
        assertEquals(listOf("s1"), sessions.single().sessionIds)

        // A new session makes the cache stale until the iteration is cached again.
        db.add(session("s2", 113 to 1, 113 to 5, nowMs() - 500))
        assertEquals("", generator.getValidCachedWirdIteration(wirdJson, iterationJson))
        // Recomputes synchronously, so the next lookup already reflects both sessions.
        generator.cacheWirdIteration("w1", "i1")
        assertTrue(generator.getValidCachedWirdIteration(wirdJson, iterationJson).contains("\"sessionsCount\":2"))
    }

    @Test
    fun workerCachesQueuedIterationsAndSurvivesAMissingWird() {
        db.insertWirds(listOf(wird()))
        val scope = CoroutineScope(Dispatchers.Default)
        // Set before startProcessing so the worker runs on a scope this test cancels at its end.
        generator.dbScope = scope
        // Short timings keep the debounce and emit waits small enough for the ten-second polls
        // below.
        generator.startProcessing(debouncePeriodMs = 20, cutoffPeriodMs = 100, emitDelayMs = 10)
        // Queued first: the worker must get past the unknown wird and still process w1.
        generator.cacheWirdIterationAsync("missing", "i9")
        generator.cacheWirdIterationAsync("w1", "i1")

        // One event for the single iteration, then one for the batch, both carrying i1.
        assertEquals(CACHED_WIRD_ITERATION to "i1", emitter.events.poll(10, TimeUnit.SECONDS))
        assertEquals(CACHED_WIRD_ITERATIONS to "i1", emitter.events.poll(10, TimeUnit.SECONDS))
        generator.stopProcessing()
        scope.cancel()
        // The worker's cache outlives stopProcessing and the scope's cancellation.
        assertTrue(generator.getValidCachedWirdIteration(json.encodeToString(wird()), json.encodeToString(iteration)).isNotEmpty())
    }

    @Test
    fun todaysProgressCountsTheDuePagesAndThoseReadToday() {
        db.insertWirds(listOf(wird()))
        db.add(session("s1", 112 to 1, 112 to 4, nowMs() - 1000))
        // Completed pages cover the four ayahs s1 read. Due pages cover all fifteen, because the
        // whole range is due today.
        val expected = WirdProgressInfo("w1", "Last three", Action.RECITE, pages(6222, 6225), pages(6222, 6236), emptyList())

        // First computed and cached, then read from the cache.
        repeat(2) {
            val info = json.decodeFromString<List<WirdProgressInfo>>(generator.getTodaysWirdsProgress(emptyList())).single()
            assertEquals(expected.pagesCompleted, info.pagesCompleted, 1e-9)
            assertEquals(expected.pagesDue, info.pagesDue, 1e-9)
            assertEquals(SessionStatus.DUE, info.progressSessions.single().status)
        }
        // An empty id list returned w1 above. A list naming only another wird gives an empty JSON
        // array.
        assertEquals("[]", generator.getTodaysWirdsProgress(listOf("other")))
    }

    @Test
    fun previewCountsOnlyMemorizationRoundsTowardAReviewWird() {
        // A review wird, so the preview is checked by which round modes count as memorization.
        db.insertWirds(listOf(wird(Action.REVIEW)))
        // One pending round over 112:1 to 112:4, a second ago today.
        fun round(mode: RecitationMode) = PendingRound(
            "p1", nowMs() - 1000, nowMs() - 1000, getStringifiedDate(nowMs()), mode, 112, 1, 112, 4,
        )
        fun preview(mode: RecitationMode) = json.decodeFromString<WirdProgressPreview>(
            generator.getTodaysWirdsProgressPreview(json.encodeToString(listOf(round(mode))), json.encodeToString(round(mode))),
        )

        val memorized = preview(RecitationMode.CORRECTION)
        // The correction round credits the four ayahs' pages and marks w1 as active.
        assertEquals(pages(6222, 6225), memorized.goals.single().pagesCompleted, 1e-9)
        assertEquals(listOf("w1"), memorized.activeRoundWirdIds)
        val followedAlong = preview(RecitationMode.FOLLOW_ALONG)
        // A follow-along round produces no goal and no active wird at all, not a zero-progress
        // goal.
        assertEquals(WirdProgressPreview(emptyList(), emptyList()), followedAlong)
    }

    @Test
    fun aLateCompletionShiftsTheNextSessionsAndAWeekLastsSevenDays() {
        // Starts two days ago, so the three one-page daily sessions fall on the day before
        // yesterday, yesterday and today.
        val start = startOfToday().plusDays(-2)
        val iteration = WirdIteration("i1", start.toEpochMilliseconds(), getStringifiedDate(start.toEpochMilliseconds()))
        val wird = wird().copy(
            quantity = QuranQuantity.Portion(1, IdType.Page), range = QuranRange(Page(1), Page(3)),
            settings = WirdSettings(readjustSchedule = true), iterations = listOf(iteration),
        )
        // Page 1, due on the first day, read at noon on the second: page 2 moves to today.
        db.add(session("late", 1 to 1, 1 to 7, start.plusDays(1).toEpochMilliseconds() + 12 * 3_600_000L))
        val sessions = json.decodeFromString<WirdCalculationResult>(
            generator.generateWirdSessions(json.encodeToString(wird), json.encodeToString(iteration)),
        ).sessions
        // With readjustSchedule on, the late read pushes page 2 to today, where it is due, and
        // page 3 is still locked.
        assertEquals(listOf(SessionStatus.COMPLETED_LATE, SessionStatus.DUE, SessionStatus.LOCKED), sessions.map { it.status })

        // The first weekly window from the same start must span more than six days.
        val (weekStart, weekEnd) = calculateSessionDateRange(Schedule.Weeks(1), 0, start)
        assertTrue(weekEnd - weekStart > 6.days)
    }

    @Test
    fun strictOrderCreditsOnlySessionsWithinThreeAyahsOfTheLastOne() {
        // Three sessions at increasing times, so their order is fixed.
        val t = 1_000_000L
        val sessions = listOf(
            session("a", 55 to 1, 55 to 10, t),
            session("b", 55 to 12, 55 to 20, t + 1),
            session("c", 55 to 30, 55 to 40, t + 2),
        )
        // The two calls differ only in the strict-order flag.
        val strict = generateWirdProgress(Surah(55), true, sessions, emptyMap(), false).ayahStats
        val free = generateWirdProgress(Surah(55), false, sessions, emptyMap(), false).ayahStats
        // The short gap at 55:11 counts as read; 55:30 is nine ayahs past 55:20, which strict order
        // does not credit and free order does not bridge.
        assertNotNull(strict[10])
        // ayahStats is indexed by ayah number minus one: 10 is 55:11, 29 is 55:30 and 24 is 55:25.
        assertNull(strict[29])
        assertNotNull(free[29])
        // 55:25 lies in the unread gap between 55:20 and 55:30, which neither mode credits.
        assertNull(free[24])
        // A first session two ayahs into the range also credits the ayahs before it.
        assertNotNull(generateWirdProgress(Surah(55), true, listOf(session("d", 55 to 3, 55 to 10, t)), emptyMap(), false).ayahStats[0])
    }
}
