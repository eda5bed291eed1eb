/*
 * Wraps the FSRS-4 weights and exposes them as a single weights field.
 */
package evlezo.models.fsrs4

import tallelor.schema.HasFields

data class FSRS4Config(val weights: List<Double>) : HasFields {
    override fun toFields(): Map<String, Any?> = linkedMapOf("weights" to weights)
}
