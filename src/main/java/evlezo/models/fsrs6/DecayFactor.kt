/*
 * Holds the negated decay exponent and the curve factor derived from it.
 */
package evlezo.models.fsrs6

internal data class DecayFactor(
    val decay: Double,
    val factor: Double,
)
