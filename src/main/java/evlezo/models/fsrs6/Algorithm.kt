/*
 * Computes FSRS-6 retrievability with a power forgetting curve. The decay is either given directly
 * or read from weight index 20.
 */
package evlezo.models.fsrs6

import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.pow
import evlezo.roundTo

internal fun computeDecayFactor(decay: Double): DecayFactor {
    // The factor is 0.9^(-1/decay) - 1, which makes the curve equal 0.9 when elapsed days equal
    // stability. For example, a decay of 0.5 gives 0.23456790.
    val factor = roundTo(exp((-decay).pow(-1) * ln(0.9)) - 1, 8)
    return DecayFactor(decay = -decay, factor = factor)
}

internal fun computeDecayFactor(parameters: List<Double>): DecayFactor {
    // Needs at least 21 weights.
    val decay = parameters[20]
    return computeDecayFactor(decay)
}

internal fun forgetting_curve(decay: Double, elapsed_days: Double, stability: Double): Double {
    val (resolvedDecay, factor) = computeDecayFactor(decay)
    return roundTo((1 + factor * elapsed_days / stability).pow(resolvedDecay), 8)
}

internal fun forgetting_curve(parameters: List<Double>, elapsed_days: Double, stability: Double): Double {
    val (decay, factor) = computeDecayFactor(parameters)
    return roundTo((1 + factor * elapsed_days / stability).pow(decay), 8)
}
