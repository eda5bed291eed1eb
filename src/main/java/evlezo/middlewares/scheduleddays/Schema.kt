/*
 * Validates an object that carries a scheduledDays field and returns a map holding only that
 * field, with the value checked by scheduledDaysSchema.
 */
package evlezo.middlewares.scheduleddays

import tallelor.schema.SRSSchema
import tallelor.schema.SafeParseResult
import tallelor.schema.defineSchema
import tallelor.schema.fieldsOf
import tallelor.schema.issues
import tallelor.schema.scheduledDaysSchema
import tallelor.schema.value

val scheduledDaysFieldsSchema: SRSSchema<Map<String, Any?>> = defineSchema { input ->
    val input_to_map = fieldsOf(input) ?: return@defineSchema issues("Expected object with scheduledDays")
    val scheduled_days_parse_result = scheduledDaysSchema.safeParse(input_to_map["scheduledDays"])
    if (scheduled_days_parse_result is SafeParseResult.Failure) return@defineSchema issues(scheduled_days_parse_result.issues)
    // All other input fields are dropped, and the Success cast holds because Failure has already
    // returned above.
    value(linkedMapOf<String, Any?>(
        "scheduledDays" to (scheduled_days_parse_result as SafeParseResult.Success<Double>).data
    ))
}

/**
 * The cast fails if the key is missing or holds something other than a Double.
 */
val Map<String, Any?>.scheduledDays: Double
    get() = this["scheduledDays"] as Double
