/*
 * Holds whether forgetting a card resets its counters, exposed as a field map.
 */
package tallelor.middleware.stats

import tallelor.schema.HasFields

data class StatsConfig(val clearStatsOnForget: Boolean) : HasFields {
    override fun toFields(): Map<String, Any?> = linkedMapOf("clearStatsOnForget" to clearStatsOnForget)
}
