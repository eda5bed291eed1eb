/*
 * Holds the desired retention for each rating and exposes it as the single field that the schema's
 * map getter reads back.
 */
package evlezo.middlewares.desiredretention

import tallelor.primitives.Rating
import tallelor.schema.HasFields

data class DesiredRetentionConfig(
    val desiredRetention: Map<Rating, Double>,
) : HasFields {
    override fun toFields(): Map<String, Any?> = linkedMapOf(
        "desiredRetention" to desiredRetention,
    )
}
