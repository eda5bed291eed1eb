/*
 * Validates raw input into a stats config and per-card counter fields, returning issues when the
 * shape is wrong. The config schema treats an absent clearStatsOnForget as true. The fields schema
 * accepts only non-negative safe integers and stores them as numbers. The map extension properties
 * then read those fields back by cast.
 */
package tallelor.middleware.stats

import tallelor.schema.SRSSchema
import tallelor.schema.asNumber
import tallelor.schema.defineSchema
import tallelor.schema.fieldsOf
import tallelor.schema.isSafeInteger
import tallelor.schema.issues
import tallelor.schema.value

val statsConfigSchema: SRSSchema<StatsConfig> = defineSchema { input ->
    val fields = fieldsOf(input) ?: return@defineSchema issues("Expected stats config object")
    val value = fields["clearStatsOnForget"]
    when {
        value == null -> value(StatsConfig(clearStatsOnForget = true))
        value is Boolean -> value(StatsConfig(clearStatsOnForget = value))
        else -> issues("Expected boolean clearStatsOnForget")
    }
}

val statsFieldsSchema: SRSSchema<Map<String, Any?>> = defineSchema { input ->
    val fields = fieldsOf(input) ?: return@defineSchema issues("Expected stats object")
    val reps = fields["reps"]
    val lapses = fields["lapses"]
    when {
        !isCounter(reps) -> issues("Expected non-negative integer reps")
        !isCounter(lapses) -> issues("Expected non-negative integer lapses")
        else -> value(linkedMapOf("reps" to asNumber(reps), "lapses" to asNumber(lapses)))
    }
}

/**
 * These casts assume the map already passed statsFieldsSchema; a missing or non-Double entry
 * throws.
 */
val Map<String, Any?>.reps: Double get() = this["reps"] as Double
val Map<String, Any?>.lapses: Double get() = this["lapses"] as Double
val Map<String, Any?>.clearStatsOnForget: Boolean? get() = this["clearStatsOnForget"] as Boolean?

fun isCounter(value: Any?): Boolean {
    val number = asNumber(value)
    // For example, 3 passes, while -1 and 2.5 fail.
    return number != null && isSafeInteger(number) && number >= 0.0
}
