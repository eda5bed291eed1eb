/*
 * Helpers for dates and times built on kotlinx-datetime, where every "here" or local conversion
 * goes through curTZ(), so results follow the device's current default zone. Epoch-millisecond
 * Longs, Instants and LocalDateTimes are converted into one another, and days and weeks are added
 * by calendar rather than by fixed millisecond counts. Day boundaries come from the start of a
 * local date in a zone.
 */
package ai.zenvovo.shared.wird

import kotlinx.datetime.Clock
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.daysUntil
import kotlinx.datetime.isoDayNumber
import kotlinx.datetime.minus
import kotlinx.datetime.plus
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime

internal const val millisecondsInMinute: Long = 60000
internal const val millisecondsInHour: Long = 3600000L
internal const val millisecondsInDay: Long = 86400000L
internal const val millisecondsInWeek: Long = 604800000L
/**
 * The 86400000L literal makes the product a Long, giving 2,592,000,000.
 */
internal const val millisecondsIn30Days: Long = 30 * 86400000L
internal const val daysInWeek: Int = 7

/**
 * Reads the same wall-clock time once as UTC and once in the current zone and subtracts. Under
 * UTC+2 the local instant is two hours earlier, so the result is -7,200,000, the opposite sign to
 * the usual offset.
 */
fun getTimezoneOffsetInMilliseconds(date: LocalDateTime): Long {
    val dateUTC = date.toInstant(TimeZone.UTC)
    val dateLocal = date.toInstant(curTZ())
    return dateLocal.epochSeconds * 1000 - dateUTC.epochSeconds * 1000
}

/**
 * Accepts only a LocalDateTime, which is returned unchanged, or a Long read as epoch milliseconds
 * in the current zone. Any other type, including null, throws.
 */
fun toDate(argument: Any?): LocalDateTime {
    if (argument is LocalDateTime) {
        return argument
    } else if (argument is Long) {
        return Instant.fromEpochMilliseconds(argument)
            .toLocalDateTime(curTZ())
    }

    throw IllegalArgumentException("Invalid argument type for toDate function")
}

/**
 * Returns the ISO number, Monday 1 to Sunday 7, which differs from this package's DayOfWeek values
 * where Sunday is 0.
 */
fun getDay(date: LocalDateTime): Int {
    return date.dayOfWeek.isoDayNumber
}

/**
 * `date` only fixes the return type. The result comes from `value` alone, read as epoch
 * milliseconds in the current zone.
 */
fun <T : LocalDateTime> constructFrom(date: T, value: Long): T {
    return Instant.fromEpochMilliseconds(value).toLocalDateTime(curTZ()) as T
}

fun now(): Instant {
    return Clock.System.now()
}

fun nowMs() = now().toEpochMilliseconds()

fun Long.asInstant(): Instant = Instant.fromEpochMilliseconds(this)

fun Instant.toLocalDateTimeHere(): LocalDateTime {
    return toLocalDateTime(curTZ())
}

fun Instant.toLocalDateHere(): LocalDate = toLocalDateTimeHere().date

/**
 * Converts the local weekday to this package's enum, so the result is never EVERYDAY.
 */
fun Instant.toDayOfWeek(): DayOfWeek {
    return when (val dayOfWeek = toLocalDateHere().dayOfWeek) {
        java.time.DayOfWeek.MONDAY -> DayOfWeek.MONDAY
        java.time.DayOfWeek.TUESDAY -> DayOfWeek.TUESDAY
        java.time.DayOfWeek.WEDNESDAY -> DayOfWeek.WEDNESDAY
        java.time.DayOfWeek.THURSDAY -> DayOfWeek.THURSDAY
        java.time.DayOfWeek.FRIDAY -> DayOfWeek.FRIDAY
        java.time.DayOfWeek.SATURDAY -> DayOfWeek.SATURDAY
        java.time.DayOfWeek.SUNDAY -> DayOfWeek.SUNDAY
        else -> error ("Unknown day of week $dayOfWeek")
    }
}

/**
 * Start of the day of this date in here timezone, or in the timezone specified by `tz`.
 */
fun LocalDate.startOfDay() : Instant = atStartOfDayIn(curTZ())
fun LocalDate.startOfDay(tz: TimeZone) : Instant = atStartOfDayIn(tz)
fun LocalDate.endOfDay() : Instant = atStartOfDayIn(curTZ()).endOfDay()

/**
 * Start of the day the instant belongs to in here timezone, 3AM May 1 -> 12AM May 1, 11PM May 1 -> 12AM May 1
 */
fun Instant.startOfDay() : Instant {
    return toLocalDateHere().startOfDay()
}
/**
 * Start of the day the instant belongs to in a timezone specified by `tz`,
 * eg. 3AM May 1 -> 12AM May 1, 11PM May 1 -> 12AM May 1
 */
fun Instant.startOfDay(tz: TimeZone) : Instant {
    val date = toLocalDateTime(tz).date
    return date.atStartOfDayIn(tz);
}
fun Instant.endOfDay(): Instant {
    // Takes the start of the next local date and subtracts one millisecond, so days that are
    // shortened or lengthened by a clock change still end just before the following midnight.
    return toLocalDateHere().plus(1, DateTimeUnit.DAY).startOfDay().minus(1, DateTimeUnit.MILLISECOND)
}
fun startOfToday() = now().startOfDay()

fun endOfToday() = (now()).endOfDay()

/**
 * Adds calendar days in the current zone, so the wall-clock time stays the same across a clock
 * change.
 */
fun Instant.plusDays(amount: Int) = this.plus(amount, DateTimeUnit.DAY, curTZ())

fun Instant.minusDays(amount: Int) = this.minus(amount, DateTimeUnit.DAY, curTZ())

fun Instant.plusMonths(amount: Int) = this.plus(amount, DateTimeUnit.MONTH, curTZ())

fun Instant.plusWeeks(amount: Int) = this.plus(amount * daysInWeek, DateTimeUnit.DAY, curTZ())

/**
 * Compares local dates, not elapsed time: 11PM on one day to 1AM on the next gives 1.
 */
fun Instant.daysUntil(dateRight: Instant) = toLocalDateHere().daysUntil(dateRight.toLocalDateHere())


fun Instant.nextDayOfWeek(targetDOW: DayOfWeek): Instant {
    val weekDOW = toDayOfWeek()

    // Adding 7 before the modulo keeps the result between 0 and 6. For example, Friday (5) to
    // Monday (1) gives (1-5+7)%7 = 3 days. On a match the instant is returned with its time of day
    // unchanged.
    val daysToAdd = (targetDOW.value - weekDOW.value + daysInWeek) % daysInWeek
    return if (daysToAdd == 0) {
        this
    } else {
        this.plusDays(daysToAdd)
    }
}

fun startOfTomorrow(): Instant {
    return (now().toLocalDateHere()).plus(1, DateTimeUnit.DAY).startOfDay()
}

fun Instant.isAfter(dateToCompare: Instant) = compareTo(dateToCompare) > 0

fun Instant.isBefore(dateToCompare: Instant) = compareTo(dateToCompare) < 0

fun Instant.isBeforeOrEqual(dateToCompare: Instant) = compareTo(dateToCompare) <= 0

fun Instant.isPast() = compareTo(now()) < 0

fun Instant.isFuture() = compareTo(now()) > 0

fun Instant.isSameDay(dateRight: Instant) = toLocalDateHere() == dateRight.toLocalDateHere()

fun Instant.isToday() = isSameDay(now())

fun Long.isPast() = this < nowMs()

fun Long.isFuture() = this > nowMs()

/**
 * Gives a negative count when `dateNew` falls before `dateOld`.
 */
fun daysBetween(dateOld: String, dateNew: String) : Int = getLocalDateFromString(dateOld).daysUntil(getLocalDateFromString(dateNew))

fun weeksToDays(weeks: Int) : Int = weeks * daysInWeek
