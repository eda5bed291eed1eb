/*
 * Validates the interval cap, defaulting to 36,500 when the field is absent.
 */
package evlezo.middlewares.monotonicinterval

import tallelor.schema.SRSSchema
import tallelor.schema.asNumber
import tallelor.schema.defineSchema
import tallelor.schema.fieldsOf
import tallelor.schema.isSafeInteger
import tallelor.schema.issues
import tallelor.schema.value

const val DEFAULT_MAXIMUM_INTERVAL = 36_500.0

val monotonicIntervalConfigSchema: SRSSchema<MonotonicIntervalConfig> = defineSchema { value ->
    val fields = fieldsOf(value) ?: return@defineSchema issues("Expected monotonic interval config")
    val maximumInterval = when (val raw = fields["maximumInterval"]) {
        // A present value that asNumber cannot read comes back null and fails the check below.
        null -> DEFAULT_MAXIMUM_INTERVAL
        else -> asNumber(raw)
    }
    // Zero is rejected here, unlike the leech threshold; a zero cap would clamp every interval to
    // 0.
    if (maximumInterval == null || !isSafeInteger(maximumInterval) || maximumInterval <= 0.0) {
        return@defineSchema issues("Expected positive integer maximumInterval")
    }
    value(
        MonotonicIntervalConfig(
            maximumInterval = maximumInterval
        )
    )
}
