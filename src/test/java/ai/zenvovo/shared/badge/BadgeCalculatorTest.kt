/*
 * Checks calculateEarnedBadges against sessions in a database that each test instance opens and
 * the @After hook closes. Only ids in the unearned set passed in can come back, in the order the
 * assertions give.
 */
package ai.zenvovo.shared.badge

import ai.zenvovo.shared.add
import ai.zenvovo.shared.session
import ai.zenvovo.shared.testDbManager
import ai.zenvovo.shared.wird.SessionType
import ai.zenvovo.shared.wird.getLocalDateFromString
import ai.zenvovo.shared.wird.nowMs
import ai.zenvovo.shared.wird.startOfDay
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BadgeCalculatorTest {
    private val dbManager = testDbManager()
    private val db = dbManager.db()
    private val calculator = BadgeCalculator(db)
    private val day = 86_400_000L

    @After
    fun close() = dbManager.closeDB()

    /**
     * Midday of the given local date, so a session lands on that date.
     */
    private fun noon(date: String) = getLocalDateFromString(date).startOfDay().toEpochMilliseconds() + day / 2

    @Test
    fun awardsTheUnearnedBadgesTheHistoryMeets() {
        // One 20-minute session covering the single ayah 2:255.
        db.add(session("s1", 2 to 255, 2 to 255, nowMs() - 1000, duration = 20 * 60_000L))
        val unearned = setOf("committed_0", "committed_1", "reciter_0", "reciter_1", "the_throne_0", "healing_0")
        assertEquals(
            listOf(Badge("committed", 0), Badge("reciter", 0), Badge("the_throne", 0)),
            calculator.calculateEarnedBadges(unearned),
        )
        // A badge absent from the unearned set is never returned.
        assertEquals(emptyList<Badge>(), calculator.calculateEarnedBadges(setOf("committed_1")))
    }

    @Test
    fun recitationTimeIsEarnedAtItsThresholdAndNotBelow() {
        // One millisecond short of 20 minutes, so reciter_0 is not yet earned.
        db.add(session("s1", 1 to 1, 1 to 7, nowMs() - 2 * day, duration = 20 * 60_000L - 1))
        assertEquals(emptyList<Badge>(), calculator.calculateEarnedBadges(setOf("reciter_0")))
        // A 1 ms session brings the total to exactly 20 minutes, so durations add across sessions
        // and the threshold itself counts.
        db.add(session("s2", 1 to 1, 1 to 1, nowMs() - day, duration = 1))
        assertEquals(listOf(Badge("reciter", 0)), calculator.calculateEarnedBadges(setOf("reciter_0")))
    }

    @Test
    fun kahfCountsOnOneFridayAndTheWholeQuranWithinItsWindow() {
        val unearned = setOf("people_of_the_cave_0", "prophetic_wird_0", "shade_of_the_quran_0")
        // The two halves of Kahf on two different Fridays, and the whole Quran off the platform
        // eight days ago.
        db.add(
            session("k1", 18 to 1, 18 to 60, noon("2026-12-04")),
            session("k2", 18 to 61, 18 to 110, noon("2026-12-11")),
            session("q", 1 to 1, 114 to 6, nowMs() - 8 * day, type = SessionType.OFF_PLATFORM),
        )
        // The two Kahf halves on different days do not combine, so only the whole-Quran badge is
        // earned.
        assertEquals(listOf(Badge("shade_of_the_quran", 0)), calculator.calculateEarnedBadges(unearned))
        // The first half again, 1 ms after the second half on the same date, completes Kahf within
        // one day.
        db.add(session("k3", 18 to 1, 18 to 60, noon("2026-12-11") + 1))
        assertEquals(
            listOf(Badge("shade_of_the_quran", 0), Badge("people_of_the_cave", 0)),
            calculator.calculateEarnedBadges(unearned),
        )
    }
}
