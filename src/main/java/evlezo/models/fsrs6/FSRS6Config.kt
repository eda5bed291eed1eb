/*
 * Holds the FSRS-6 settings and turns them into a field map whose keys keep declaration order,
 * since linkedMapOf keeps insertion order.
 */
package evlezo.models.fsrs6

import tallelor.schema.HasFields

data class FSRS6Config(
    val weights: List<Double>,
    val enableShortTerm: Boolean,
    val numRelearningSteps: Int,
) : HasFields {
    /**
     * The keys are the ones fsrs6ConfigSchema reads back.
     */
    override fun toFields(): Map<String, Any?> = linkedMapOf(
        "weights" to weights,
        "enableShortTerm" to enableShortTerm,
        "numRelearningSteps" to numRelearningSteps,
    )
}
