package fsrs

import evlezo.clamp
import evlezo.jsRound
import evlezo.legacy.alea
import evlezo.roundTo
import kotlin.math.exp
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

private const val S_MIN = 0.001
private const val S_MAX = 36500.0

/**
 * The FSRS-6 memory model: 21 weights, w[20] being the decay of the forgetting curve.
 */
open class FSRSAlgorithm(params: FSRSParameters) {
    val parameters: FSRSParameters = params

    /**
     * Seeds the fuzz of the next interval; each scheduler sets it from its seed strategy.
     */
    var seed: String = ""

    private val decay: Double get() = -parameters.w[20]

    // The factor makes the curve give 0.9 when elapsed days equal stability.
    private val factor: Double get() = roundTo(exp(ln(0.9) / decay) - 1, 8)

    private val intervalModifier: Double
        get() {
            val retention = parameters.request_retention
            if (retention <= 0 || retention > 1) {
                throw FSRSValidationError("Requested retention rate should be in the range (0,1]")
            }
            return roundTo((retention.pow(1 / decay) - 1) / factor, 8)
        }

    fun forgetting_curve(elapsed_days: Int, stability: Double): Double =
        roundTo((1 + factor * elapsed_days / stability).pow(decay), 8)

    /**
     * Whole days until retrievability falls to the requested retention, at least 1 and at most
     * maximum_interval, fuzzed when enable_fuzz is set.
     */
    fun next_interval(s: Double, elapsed_days: Int): Int {
        val interval = min(max(1.0, jsRound(s * intervalModifier)), parameters.maximum_interval.toDouble())
        return apply_fuzz(interval, elapsed_days)
    }

    private fun apply_fuzz(ivl: Double, elapsed_days: Int): Int {
        if (!parameters.enable_fuzz || ivl < 2.5) return jsRound(ivl).toInt()
        val fuzzFactor = alea(seed)()
        val range = get_fuzz_range(ivl, elapsed_days, parameters.maximum_interval)
        return floor(fuzzFactor * (range.max_ivl - range.min_ivl + 1) + range.min_ivl).toInt()
    }

    private fun init_stability(g: Int): Double = max(parameters.w[g - 1], S_MIN)

    private fun init_difficulty(g: Int): Double =
        roundTo(parameters.w[4] - exp((g - 1) * parameters.w[5]) + 1, 8)

    private fun next_difficulty(d: Double, g: Int): Double {
        val deltaD = -parameters.w[6] * (g - 3)
        // Linear damping: the step shrinks as difficulty nears 10.
        val nextD = d + roundTo(deltaD * (10 - d) / 9, 8)
        return clamp(mean_reversion(init_difficulty(Rating.Easy.value), nextD), 1.0, 10.0)
    }

    private fun mean_reversion(init: Double, current: Double): Double =
        roundTo(parameters.w[7] * init + (1 - parameters.w[7]) * current, 8)

    private fun next_recall_stability(d: Double, s: Double, r: Double, g: Int): Double {
        val w = parameters.w
        val hardPenalty = if (g == Rating.Hard.value) w[15] else 1.0
        val easyBonus = if (g == Rating.Easy.value) w[16] else 1.0
        return roundTo(
            clamp(
                s * (1 + exp(w[8]) * (11 - d) * s.pow(-w[9]) * (exp((1 - r) * w[10]) - 1) * hardPenalty * easyBonus),
                S_MIN, S_MAX,
            ),
            8,
        )
    }

    private fun next_forget_stability(d: Double, s: Double, r: Double): Double {
        val w = parameters.w
        return roundTo(
            clamp(w[11] * d.pow(-w[12]) * ((s + 1).pow(w[13]) - 1) * exp((1 - r) * w[14]), S_MIN, S_MAX),
            8,
        )
    }

    private fun next_short_term_stability(s: Double, g: Int): Double {
        val w = parameters.w
        val sinc = s.pow(-w[19]) * exp(w[17] * (g - 3 + w[18]))
        // Good and better never lower stability on the same day.
        val maskedSinc = if (g >= Rating.Good.value) max(sinc, 1.0) else sinc
        return roundTo(clamp(s * maskedSinc, S_MIN, S_MAX), 8)
    }

    /**
     * The memory state after grade g, t days after the last review. A state of all zeros is a new
     * card; Manual keeps the state; r, when given, replaces the forgetting curve.
     */
    @Throws(FSRSValidationError::class)
    fun next_state(memory: FSRSState, t: Int, g: Int, r: Double?): FSRSState {
        val d = memory.difficulty
        val s = memory.stability
        if (t < 0) throw FSRSValidationError("Invalid delta_t \"$t\"")
        if (g < 0 || g > 4) throw FSRSValidationError("Invalid grade \"$g\"")
        if (d == 0.0 && s == 0.0) {
            return FSRSState(stability = init_stability(g), difficulty = clamp(init_difficulty(g), 1.0, 10.0))
        }
        if (g == Rating.Manual.value) return memory
        if (d < 1 || s < S_MIN) {
            throw FSRSValidationError("Invalid memory state { difficulty: $d, stability: $s }")
        }
        val retrievability = r ?: forgetting_curve(t, s)
        var newS = next_recall_stability(d, s, retrievability, g)
        if (g == Rating.Again.value) {
            val w17 = if (parameters.enable_short_term) parameters.w[17] else 0.0
            val w18 = if (parameters.enable_short_term) parameters.w[18] else 0.0
            val nextSMin = s / exp(w17 * w18)
            newS = clamp(roundTo(nextSMin, 8), S_MIN, next_forget_stability(d, s, retrievability))
        }
        if (t == 0 && parameters.enable_short_term) {
            newS = next_short_term_stability(s, g)
        }
        return FSRSState(stability = newS, difficulty = next_difficulty(d, g))
    }
}
