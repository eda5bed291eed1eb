/*
 * Bundles a decay and a scale value into one immutable pair.
 */
package evlezo.models.fsrs7

data class FastCurveParameters(
    val decay: Double,
    val scale: Double,
)
