/*
 * Turns a memory state and a cost weight into a desired retention: stability, difficulty and
 * weight are clamped and scaled to [0, 1], combined through a logistic model, then mapped into the
 * policy's retention range.
 */
package evlezo.middlewares.costadr

import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.ln1p
import evlezo.clamp
import evlezo.kit.FSRSState

fun evaluateCostAdrRetention(
    policy: CostAdrPolicy,
    memoryState: FSRSState,
    costWeight: Double,
): Double {
    val bounds = policy.bounds
    val coefficients = policy.coefficients
    val s = clamp(memoryState.stability, bounds.sMin, bounds.sMax)
    val d = clamp(memoryState.difficulty, bounds.dMin, bounds.dMax)
    // Log scale: with the default bounds, s = 0.0001 gives 0 and s = 36500 gives 1.
    val sNorm = clamp((ln(s) - ln(bounds.sMin)) / (ln(bounds.sMax) - ln(bounds.sMin)), 0.0, 1.0)
    val dNorm = clamp((d - bounds.dMin) / (bounds.dMax - bounds.dMin), 0.0, 1.0)
    val w = clamp(costWeight, policy.costWeightMin, policy.costWeightMax)
    val wNorm = clamp(
        (ln1p(w) - ln1p(policy.costWeightMin)) /
            (ln1p(policy.costWeightMax) - ln1p(policy.costWeightMin)),
        0.0, 1.0,
    )
    val features = listOf(1.0, sNorm, dNorm, dNorm * sNorm, sNorm * sNorm)
    // Each group of five coefficients is weighted against the same feature vector.
    fun dot(off: Int): Double = features.indices.sumOf { coefficients[off + it] * features[it] }
    // Softplus terms are never negative, so a larger cost weight can only lower the logit; at
    // costWeightMin, wNorm is 0 and only dot(0) counts.
    val logitP = dot(0) - softplus(dot(5)) * wNorm - softplus(dot(10)) * wNorm * wNorm
    // Numerically stable logistic function.
    val p = if (logitP >= 0) {
        val e = exp(-logitP); 1 / (1 + e)
    } else {
        val e = exp(logitP); e / (1 + e)
    }
    // Example: p = 0.5 with the default range gives 0.3 + 0.695 * 0.5 = 0.6475.
    return clamp(
        policy.retentionMin + (policy.retentionMax - policy.retentionMin) * p,
        policy.retentionMin, policy.retentionMax,
    )
}

/**
 * Past ±20 the exact form is replaced by its limits, x or exp(x), so exp never overflows.
 */
private fun softplus(x: Double): Double =
    if (x > 20) x else if (x < -20) exp(x) else ln1p(exp(x))
