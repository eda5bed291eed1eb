/*
 * Holds the FSRS-3 weights and exposes them as a one-entry field map under "weights".
 */
package evlezo.models.fsrs3

import tallelor.schema.HasFields

data class FSRS3Config(
    val `weights`: List<Double>
) : HasFields {
    override fun toFields(): Map<String, Any?> {
        val value = linkedMapOf<String, Any?>()
        value["weights"] = weights
        return value
    }

}
