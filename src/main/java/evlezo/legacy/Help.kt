/*
 * Date, interval and formatting helpers for the legacy API. Each function that takes a date
 * accepts Any?, converts it with TypeConvert.time to an Instant, and then works in epoch
 * milliseconds. Fuzz ranges and day differences are delegated to other implementations and adapted
 * to legacy types.
 */
package evlezo.legacy

import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

import tallelor.chrono.date.dateDiffInDays as chronoDateDiffInDays
import tallelor.primitives.Rating

import evlezo.FSRSValidationError
import evlezo.frozenList
import evlezo.middlewares.fuzzing.getFuzzRange

/**
 * Successive divisors for show_diff_message: seconds to minutes, minutes to hours, hours to days,
 * days to months of 31 days, months to years.
 */
private val TIMEUNIT = listOf<Int>(60, 60, 24, 31, 12)
/**
 * Holds one more label than TIMEUNIT has divisors, so the index the scaling loop ends on is always
 * valid.
 */
private val TIMEUNITFORMAT = listOf<String>("second", "min", "hour", "day", "month", "year")

/**
 * Adds t minutes, or t days when isDay is true, in Double milliseconds and truncates toward zero
 * with toLong; t = 1.5 with isDay false gives now plus 90000 ms.
 */
fun date_scheduler(now: Any?, t: Double, isDay: Boolean = false): Instant {
    return TypeConvert.time(now)
        .toEpochMilliseconds()
        .let { value ->
            if (isDay) value + t * 24.0 * 60.0 * 60.0 * 1000.0 else value + t * 60.0 * 1000.0
        }
        .let { Instant.fromEpochMilliseconds(it.toLong()) }
}

fun date_scheduler(now: Any?, t: Int, isDay: Boolean = false): Instant {
    return date_scheduler(now, t.toDouble(), isDay)
}

@Throws(FSRSValidationError::class)
fun date_diff(now: Any?, pre: Any?, unit: String): Int {
    // Null is rejected here, before conversion; other unusable inputs are left to
    // TypeConvert.time.
    if (now == null || pre == null) throw FSRSValidationError("Invalid date")
    return (TypeConvert.time(now).toEpochMilliseconds() - TypeConvert.time(pre).toEpochMilliseconds())
        .let { diffMs ->
            when (unit) {
                "days" -> kotlin.math.floor(diffMs.toDouble() / (1000 * 60 * 60 * 24)).toInt()
                "minutes" -> kotlin.math.floor(diffMs.toDouble() / (1000 * 60)).toInt()
                else -> 0
            }
        }
}

fun formatDate(dateInput: Any?): String {
    // Uses the system default time zone, so the same instant prints differently on machines set to
    // different zones.
    val localDateTime = TypeConvert.time(dateInput)
        .toLocalDateTime(TimeZone.currentSystemDefault())

    val year: Int = localDateTime.year
    val month: Int = localDateTime.monthNumber
    val day: Int = localDateTime.dayOfMonth
    val hour: Int = localDateTime.hour
    val minute: Int = localDateTime.minute
    val second: Int = localDateTime.second

    return "$year-${padZero(month)}-${padZero(day)} ${padZero(hour)}:${padZero(minute)}:${padZero(second)}"
}

private fun padZero(num: Int): String {
    return (if (num < 10) "0$num" else num.toString())
}

fun show_diff_message(
    due: Any?,
    last_review: Any?,
    unit: Boolean = false,
    timeUnit: List<String> = TIMEUNITFORMAT
): String {
    val dueDate = TypeConvert.time(due)
    val lastReviewDate = TypeConvert.time(last_review)
    // A custom label list is used only when it has exactly six entries; any other length falls
    // back silently to the defaults.
    val units = (
        if (timeUnit.size == TIMEUNITFORMAT.size) timeUnit else TIMEUNITFORMAT
        )
    val diff = (dueDate.toEpochMilliseconds() - lastReviewDate.toEpochMilliseconds())
        .toDouble() / 1000

    var result = diff
    var timeUnitIndex = 0

    // Scale up through the units until the value no longer fills the current one
    while (timeUnitIndex < TIMEUNIT.size && result >= TIMEUNIT[timeUnitIndex]) {
        result /= TIMEUNIT[timeUnitIndex].toDouble()
        timeUnitIndex++
    }

    // For 7200 s: 7200/60 = 120, 120/60 = 2, and 2 < 24 stops at index 2, giving "2" or "2hour". A
    // negative difference never enters the loop and stays in seconds.
    return "${kotlin.math.floor(result).toLong()}${if (unit) units[timeUnitIndex] else ""}"
}

/**
 * The four ratings a learner can give, Again through Easy, with Manual left out.
 */
val Grades: List<Rating> = frozenList(
    Rating.Again,
    Rating.Hard,
    Rating.Good,
    Rating.Easy
)


fun get_fuzz_range(
    interval: Double,
    elapsed_days: Double,
    maximum_interval: Double
): FuzzRange =
    getFuzzRange(interval, elapsed_days, maximum_interval).let {
        // The first component of the pair becomes min_ivl and the second becomes max_ivl.
        FuzzRange(it.component1(), it.component2())
    }

fun dateDiffInDays(last: Instant, cur: Instant): Int {
    return chronoDateDiffInDays(last, cur)
}
