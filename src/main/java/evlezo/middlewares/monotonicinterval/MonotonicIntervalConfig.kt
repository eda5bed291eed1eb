/*
 * Carries the maximum interval in days and exposes it as one ordered field.
 */
package evlezo.middlewares.monotonicinterval

import tallelor.schema.HasFields

data class MonotonicIntervalConfig(
    val maximumInterval: Double
) : HasFields {
    override fun toFields(): Map<String, Any?> = linkedMapOf(
        "maximumInterval" to maximumInterval
    )
}
