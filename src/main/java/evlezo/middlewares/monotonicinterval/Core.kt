/*
 * Turns a rating's candidate intervals into strictly increasing day counts capped at a maximum.
 */
package evlezo.middlewares.monotonicinterval

import kotlin.math.max
import kotlin.math.min
import evlezo.jsRound

private const val SECONDS_PER_DAY = 86_400.0

/**
 * Expects one to four candidates, ignoring any later ones and throwing on an empty list. Each day
 * after the first must exceed the previous one by a day unless that was 0, and the cap wins over
 * that rule, so [3, 3, 10] gives 3, 4, 10 but [5, 6] with maximum 5 gives 5, 5.
 */
fun calculateScheduleDays(candidates: List<Double>, maximumInterval: Double): List<Double> {
    val scheduleDayA = min(candidates[0], maximumInterval)
    if (candidates.size == 1) return listOf(scheduleDayA)

    val scheduleDayB = min(
        max(candidates[1], if (scheduleDayA == 0.0) 0.0 else scheduleDayA + 1.0),
        maximumInterval
    )
    if (candidates.size == 2) return listOf(scheduleDayA, scheduleDayB)

    val scheduleDayC = min(
        max(candidates[2], if (scheduleDayB == 0.0) 0.0 else scheduleDayB + 1.0),
        maximumInterval
    )
    if (candidates.size == 3) return listOf(scheduleDayA, scheduleDayB, scheduleDayC)

    val scheduleDayD = min(
        max(candidates[3], if (scheduleDayC == 0.0) 0.0 else scheduleDayC + 1.0),
        maximumInterval
    )
    return listOf(scheduleDayA, scheduleDayB, scheduleDayC, scheduleDayD)
}

private fun toSeconds(days: Double): Double = jsRound(days * SECONDS_PER_DAY)

/**
 * Returns the last whole-day candidate, pushed at least a day past earlier whole-day ones and
 * capped, so [0.5, 2, 2] gives 3. If no candidate reaches a day, it returns the largest sub-day
 * candidate, kept at least one second apart from the one before.
 */
fun calculateScheduleDay(candidates: List<Double>, maximumInterval: Double): Double {
    var lastCandidate = candidates[0]
    var returningDay: Double? = null

    for (index in candidates.indices) {
        val candidate = candidates[index]
        if (candidate >= 1.0) {
            val adjustedCandidate = returningDay?.let { previousDay ->
                max(candidate, previousDay + 1.0)
            } ?: candidate
            returningDay = min(adjustedCandidate, maximumInterval)
            continue
        }

        if (returningDay != null || index <= 0) continue

        var adjustedCandidate = max(candidate, lastCandidate)
        val previousCandidate = candidates[index - 1]
        if (lastCandidate > 0.0 && toSeconds(candidate) >= toSeconds(previousCandidate) &&
            toSeconds(adjustedCandidate) == toSeconds(lastCandidate)
        ) {
            // Push the interval one second further so it stays distinct from the previous one
            adjustedCandidate = lastCandidate + 1.0 / SECONDS_PER_DAY
        }
        lastCandidate = adjustedCandidate
    }

    return returningDay ?: lastCandidate
}
