/*
 * Caches prepare_curve's results; compute_curve destructures them by position, so field order
 * matters.
 */
package evlezo.models.fsrs7

data class CurveParameters(
    val fast: FastCurveParameters,
    val decay: Double,
    val scale: Double,
    val weight1: Double,
    val weight2: Double,
    val total: Double,
)
