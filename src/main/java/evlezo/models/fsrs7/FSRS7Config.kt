/*
 * Wraps the FSRS-7 weight list and exposes it under a single "weights" key.
 */
package evlezo.models.fsrs7

import tallelor.schema.HasFields

/** Persistable FSRS-7 model configuration. */
data class FSRS7Config(val weights: List<Double>) : HasFields {
    override fun toFields(): Map<String, Any?> = linkedMapOf(
        "weights" to weights,
    )
}
