/*
 * Holds a weights list and exposes it as the single field "weights".
 */
package evlezo.models.fsrs4dot5

import tallelor.schema.HasFields

data class FSRS4Dot5Config(
    val weights: List<Double>,
) : HasFields {
    override fun toFields(): Map<String, Any?> = linkedMapOf(
        "weights" to weights,
    )
}
