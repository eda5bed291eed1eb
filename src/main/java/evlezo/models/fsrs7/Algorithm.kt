/*
 * Evaluates recall at an elapsed time as a weighted mix of a fast and a slow power-law decay.
 * curve clamps the state into FSRS7_MODEL_BOUNDS. prepare_curve then computes the decays, time
 * scales and weights once, using prepare_fast for the fast term. compute_curve evaluates the mixed
 * recall and its time derivative. Negative times are treated as zero throughout.
 */
package evlezo.models.fsrs7

import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import evlezo.clamp
import evlezo.kit.dMax
import evlezo.kit.dMin
import evlezo.kit.sMax
import evlezo.kit.sMin
import evlezo.kit.stabilityFastMax
import evlezo.kit.stabilityFastMin

internal fun prepare_fast(w: List<Double>, s: Double): FastCurveParameters {
    val dFast = -clamp(w[23] * s.pow(w[33] - 0.3), 0.01, 0.95)
    // The scale is chosen so that fast recall at t = s equals w[25], unless the exponent is capped
    // at 60. Example: w25=0.9 and dFast=-0.5 give exp(0.2107)=1.2346, and 1.2346^-0.5 = 0.9.
    val scaleFast = (exp(min(ln(w[25]) / dFast, 60.0)) - 1) / s
    return FastCurveParameters(dFast, scaleFast)
}

/**
 * The derivative is the time derivative of the recall term, by the chain rule.
 */
internal fun fast_component(t: Double, params: FastCurveParameters): FastComponent {
    val (dFast, scaleFast) = params
    val tClamped = max(t, 0.0)
    return FastComponent(
        recall = (1 + tClamped * scaleFast).pow(dFast),
        derivative = dFast * (1 + tClamped * scaleFast).pow(dFast - 1) * scaleFast,
    )
}

internal fun prepare_curve(w: List<Double>, state: FSRS7State, bounds: Map<String, Double>): CurveParameters {
    val stability = clamp(state.stability, bounds.sMin, bounds.sMax)
    val stabilityFast = clamp(state.stabilityFast, bounds.stabilityFastMin, bounds.stabilityFastMax)
    val difficulty = clamp(state.difficulty, bounds.dMin, bounds.dMax)
    val fastParams = prepare_fast(w, stabilityFast)
    val dSlow = -clamp(w[24], 0.01, 0.95)
    // Built like the fast scale, so at t = stability and difficulty 5 the slow recall equals
    // w[26]. Any other difficulty scales this by exp((w32-0.3)(d-5)).
    val scaleSlow = (w[26].pow(1 / dSlow) - 1) * exp((w[32] - 0.3) * (difficulty - 5))
    val actionScale = scaleSlow / stability
    val rawWeight1 = w[27] * stabilityFast.pow(-w[29])
    val rawWeight2 = w[28] * stability.pow(w[30]) * exp((difficulty - 5) * (w[31] - 0.5))
    // The weight sum is stored so that compute_curve can normalize with a single division.
    return CurveParameters(fastParams, dSlow, actionScale, rawWeight1, rawWeight2, rawWeight1 + rawWeight2)
}

/**
 * No offset is added to the derivative, because the 1e-5 shift in retrievability is a constant.
 */
internal fun compute_curve(t: Double, params: CurveParameters): FSRS7Curve {
    val (fast, dSlow, actionScale, weight1, weight2, weightSum) = params
    val tClamped = max(t, 0.0)
    val fastComp = fast_component(tClamped, fast)
    val slowRecall = (1 + tClamped * actionScale).pow(dSlow)
    val slowDerivative = dSlow * (1 + tClamped * actionScale).pow(dSlow - 1) * actionScale
    // The weighted mix is squeezed into (1e-5, 1]
    return FSRS7Curve(
        retrievability = (weight1 * fastComp.recall + weight2 * slowRecall) / weightSum * 0.99998 + 1e-5,
        derivative = (weight1 * fastComp.derivative + weight2 * slowDerivative) / weightSum * 0.99998,
        fast = fastComp.recall,
        slow = slowRecall,
        fastWeight = weight1,
        slowWeight = weight2,
        total = weightSum,
    )
}

fun curve(weights: List<Double>, elapsedDays: Double, state: FSRS7State): FSRS7Curve =
    compute_curve(elapsedDays, prepare_curve(weights, state, FSRS7_MODEL_BOUNDS))
