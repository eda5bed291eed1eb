package fsrs

import kotlinx.datetime.Instant
import kotlin.math.floor

/**
 * t is minutes, or days when isDay.
 */
fun date_scheduler(now: Instant, t: Int, isDay: Boolean = false): Instant {
    val offsetMs = if (isDay) t * 24L * 60 * 60 * 1000 else t * 60L * 1000
    return Instant.fromEpochMilliseconds(now.toEpochMilliseconds() + offsetMs)
}

/**
 * Whole units from pre to now, rounded down ("days" or "minutes"; any other unit gives 0).
 */
fun date_diff(now: Instant, pre: Instant, unit: String): Int {
    val diffMs = (now.toEpochMilliseconds() - pre.toEpochMilliseconds()).toDouble()
    return when (unit) {
        "days" -> floor(diffMs / (1000 * 60 * 60 * 24)).toInt()
        "minutes" -> floor(diffMs / (1000 * 60)).toInt()
        else -> 0
    }
}
