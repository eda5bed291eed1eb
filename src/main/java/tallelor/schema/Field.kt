/*
 * Defines the basic validators that other schemas build on, each turning an untyped input into a
 * typed value or one issue message.
 */
package tallelor.schema

import kotlinx.datetime.Instant

val emptyObjectSchema: SRSSchema<Map<String, Any?>> = defineSchema { input ->
    val fields = fieldsOf(input)

    // A null fieldsOf result fails the `== true` test, so non-object input is rejected the same
    // way as a non-empty object.
    if (fields?.isEmpty() == true) {
        value(emptyMap())
    } else {
        issues("Expected empty object")
    }
}

val numberSchema: SRSSchema<Double> = defineSchema { input ->
    val number = asNumber(input, true)

    if (number != null) {
        value(number)
    } else {
        issues("Expected finite number")
    }
}

val dateSchema: SRSSchema<Instant> = defineSchema { input ->
    if (isValidDate(input)) {
        value(input as Instant)
    } else {
        issues("Expected valid Date")
    }
}

val desiredRetentionSchema: SRSSchema<Double> = defineSchema { input ->
    val number = asNumber(input, true)

    // Both bounds are exclusive: 0.0 and 1.0 are rejected, while 0.9 passes.
    if (number != null && number > 0.0 && number < 1.0) {
        value(number)
    } else {
        issues("desiredRetention must be finite and in (0, 1)")
    }
}

val elapsedDaysSchema: SRSSchema<Double> = defineSchema { input ->
    val number = asNumber(input, true)

    // Zero passes here, unlike for desiredRetention.
    if (number != null && number >= 0.0) {
        value(number)
    } else {
        issues("elapsedDays must be finite and non-negative")
    }
}

val scheduledDaysSchema: SRSSchema<Double> = defineSchema { input ->
    val number = asNumber(input, true)

    if (number != null && number >= 0.0) {
        value(number)
    } else {
        issues("scheduledDays must be finite and non-negative")
    }
}

fun isValidDate(value: Any?): Boolean =
    value is Instant && value.toEpochMilliseconds() != 0L
