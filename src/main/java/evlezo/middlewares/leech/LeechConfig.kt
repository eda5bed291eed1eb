/*
 * Carries the leech threshold and exposes it as one ordered field.
 */
package evlezo.middlewares.leech

import tallelor.schema.HasFields

data class LeechConfig(
    val leechThreshold: Double
) : HasFields {
    override fun toFields(): Map<String, Any?> = linkedMapOf(
        "leechThreshold" to leechThreshold
    )
}
