/*
 * Holds a recall value and its derivative; next_state reads only the recall.
 */
package evlezo.models.fsrs7

data class FastComponent(
    val recall: Double,
    val derivative: Double,
)
