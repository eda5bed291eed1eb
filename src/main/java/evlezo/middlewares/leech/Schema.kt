/*
 * Validates leech config and card fields into typed values, rejecting anything that is not a
 * non-negative safe integer.
 */
package evlezo.middlewares.leech

import tallelor.schema.SRSSchema
import tallelor.schema.defineSchema
import tallelor.schema.fieldsOf
import tallelor.schema.issues
import tallelor.schema.value
import tallelor.schema.asNumber
import tallelor.schema.isSafeInteger

const val DEFAULT_LEECH_THRESHOLD = 0.0

val leechConfigSchema: SRSSchema<LeechConfig> = defineSchema { value ->
    val fields = fieldsOf(value) ?: return@defineSchema issues("Expected leech config object")
    val leechThreshold = when (val raw = fields["leechThreshold"]) {
        // An absent threshold becomes 0, which turns suspension off.
        null -> DEFAULT_LEECH_THRESHOLD
        else -> asNumber(raw)
    }
    if (leechThreshold == null || !isSafeInteger(leechThreshold) || leechThreshold < 0.0) {
        return@defineSchema issues("Expected non-negative integer leechThreshold")
    }
    value(
        LeechConfig(
            leechThreshold = leechThreshold
        )
    )
}

val leechCardFieldsSchema: SRSSchema<Map<String, Any>> = defineSchema { value ->
    val fields = fieldsOf(value) ?: return@defineSchema issues("Expected leech card fields")
    // Unlike the threshold, lapses has no default, so a missing value fails validation.
    val lapses = asNumber(fields["lapses"])
    if (lapses == null || !isSafeInteger(lapses) || lapses < 0.0) {
        return@defineSchema issues("Expected non-negative integer lapses")
    }
    value(
        linkedMapOf<String, Any>(
            "lapses" to lapses
        )
    )
}

/**
 * Reads the threshold from a field map; the unchecked cast throws if the key is missing or holds
 * something other than a Double.
 */
fun getLeechThreshold(value: Map<String, Any?>): Double = value["leechThreshold"] as Double
