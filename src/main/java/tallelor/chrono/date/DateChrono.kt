/*
 * Defines the Instant-based chrono: its schemas, how card or revlog fields are normalized into a
 * ChronoNormalizedTime, default field maps, and a core that does day arithmetic in epoch
 * milliseconds. The core reads the fractionalDays flag once, when create runs. Each difference
 * call then uses that flag to choose between exact elapsed days and whole UTC calendar days.
 */
package tallelor.chrono.date

import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.daysUntil
import kotlinx.datetime.toLocalDateTime

import tallelor.chrono.Chrono
import tallelor.chrono.ChronoCore
import tallelor.chrono.ChronoDefaultValue
import tallelor.chrono.ChronoNormalizeInput
import tallelor.chrono.ChronoNormalizedTime
import tallelor.chrono.ChronoSchema
import tallelor.chrono.defineChrono
import tallelor.schema.SchemaResult
import tallelor.schema.dateSchema
import tallelor.schema.fractionalDaysConfigSchema
import tallelor.schema.issues
import tallelor.schema.value

val dateChrono: Chrono<Instant> = defineChrono(
    schema = ChronoSchema(
        time = dateSchema,
        config = fractionalDaysConfigSchema,
        cardFields = dateCardFieldsSchema,
        revlogFields = dateRevlogFieldsSchema
    ),
    normalize = { input: ChronoNormalizeInput ->
        if (input.card == null && input.revlog == null) {
            // If neither source is present the result is an issue. When both are set, the card
            // branch below runs and revlog is ignored.
            issues<ChronoNormalizedTime<Instant>>("Expected valid Date fields")
        } else if (input.card != null) {
            val fieldsResult = dateCardFieldsSchema.validate(input.card)
            if (fieldsResult is SchemaResult.Issues) {
                fieldsResult
            } else {
                // Only the card branch checks input.time. Its parsed value is discarded, so the
                // check only gates the result.
                val timeResult = dateSchema.validate(input.time)
                if (timeResult is SchemaResult.Issues) {
                    timeResult
                } else {
                    // The cast holds because Issues was returned above.
                    val fields = (fieldsResult as SchemaResult.Value).value
                    value(ChronoNormalizedTime(fields.lastReviewAt, fields.dueAt))
                }
            }
        } else {
            val fieldsResult = dateRevlogFieldsSchema.validate(input.revlog)
            if (fieldsResult is SchemaResult.Issues) {
                fieldsResult
            } else {
                val fields = (fieldsResult as SchemaResult.Value).value
                value(ChronoNormalizedTime(fields.lastReviewAt, fields.dueAt))
            }
        }
    },
    defaultValue = ChronoDefaultValue(
        card = { ctx ->
            mapOf(
                "dueAt" to ctx.time,
                "lastReviewAt" to ctx.previous
            )
        },
        revlog = { ctx ->
            mapOf(
                "dueAt" to ctx.time,
                "lastReviewAt" to ctx.previous?.previous,
                "reviewTime" to (ctx.previous?.current ?: ctx.time)
            )
        }
    ),
    create = { config ->
        val fractionalDays = config["fractionalDays"] == true
        object : ChronoCore<Instant> {
            override fun now(): Instant = dateNow()
            override val compare: (Instant, Instant) -> Int = ::compareDates
            override fun add(from: Instant, days: Double): Instant = addDays(from, days)
            /**
             * fractionalDays is on only when the config value is exactly true. Example, from 10:00
             * UTC one day to 08:00 UTC the next: fractional mode gives 22/24 ≈ 0.9167, and
             * calendar mode gives 1.
             */
            override fun difference(from: Instant, to: Instant): Double {
                return if (fractionalDays) {
                    elapsedUtcDays(from, to)
                } else {
                    dateDiffInDays(from, to).toDouble()
                }
            }
        }
    }
)

/**
 * Round-tripping through epoch milliseconds drops sub-millisecond precision, matching the
 * millisecond resolution of the other helpers.
 */
fun dateNow(): Instant = Instant.fromEpochMilliseconds(Clock.System.now().toEpochMilliseconds())

fun compareDates(left: Instant, right: Instant): Int = when {
    left.toEpochMilliseconds() < right.toEpochMilliseconds() -> -1
    left.toEpochMilliseconds() > right.toEpochMilliseconds() -> 1
    else -> 0
}

/**
 * toLong truncates the Double sum toward zero. For example, 1.5 days adds 129,600,000 ms, and
 * negative days move backwards.
 */
fun addDays(from: Instant, days: Double): Instant =
    Instant.fromEpochMilliseconds((from.toEpochMilliseconds() + (days * MS_PER_DAY)).toLong())

fun elapsedUtcDays(from: Instant, to: Instant): Double =
    (to.toEpochMilliseconds() - from.toEpochMilliseconds()) / MS_PER_DAY.toDouble()

/**
 * Counts UTC calendar-date boundaries, not elapsed time. From 23:59 to 00:01 the next day gives 1,
 * and a last later than cur gives a negative count.
 */
fun dateDiffInDays(last: Instant, cur: Instant): Int {
    val lastDate = last.toLocalDateTime(TimeZone.UTC).date
    val curDate = cur.toLocalDateTime(TimeZone.UTC).date
    return lastDate.daysUntil(curDate)
}
