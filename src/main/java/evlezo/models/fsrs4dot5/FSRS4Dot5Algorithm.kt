/*
 * Updates FSRS-4.5 memory states from a 17-weight vector, which init checks, and a bounds map read
 * for sMin, sMax, dMin and dMax. next_state drives the other methods: after validating elapsed
 * time and grade, it returns Manual reviews unchanged, seeds an all-zero state from init_stability
 * and init_difficulty, and otherwise takes retrievability from the forgetting curve unless one is
 * given. An Again grade goes to next_forget_stability and any other grade to
 * next_recall_stability, with difficulty passed through next_difficulty.
 */
package evlezo.models.fsrs4dot5

import kotlin.math.exp
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import tallelor.primitives.Rating
import evlezo.FSRSValidationError
import evlezo.clamp
import evlezo.jsNumberToString
import evlezo.jsRound
import evlezo.kit.FSRSState
import evlezo.kit.dMax
import evlezo.kit.dMin
import evlezo.kit.sMax
import evlezo.kit.sMin
import evlezo.roundTo

class FSRS4Dot5Algorithm(
    private val weights: List<Double>,
    private val bounds: Map<String, Double>,
) {
    init {
        if (weights.size != 17) {
            throw FSRSValidationError("FSRS4Dot5Algorithm requires exactly 17 weights, but received ${weights.size}")
        }
    }

    /**
     * Grades 1 to 4 pick weights[0] to weights[3]; any other grade finds no weight and hands NaN
     * to clamp.
     */
    internal fun init_stability(g: Int): Double =
        clamp(weights.getOrNull(g - 1) ?: Double.NaN, bounds.sMin, bounds.sMax)

    fun init_stability(g: Rating): Double = init_stability(g.value)

    /**
     * With the default weights, grade 4 gives 5.1618 - 1.2298 = 3.932 and grade 1 gives 5.1618 + 2
     * * 1.2298 = 7.6214, both inside [dMin, dMax].
     */
    internal fun init_difficulty(g: Int): Double =
        clamp(roundTo(weights[4] - (g - 3) * weights[5], 8), bounds.dMin, bounds.dMax)

    fun init_difficulty(g: Rating): Double = init_difficulty(g.value)

    fun next_interval(s: Double, desired_retention: Double): Double {
        if (!desired_retention.isFinite() || desired_retention <= 0 || desired_retention > 1) {
            throw FSRSValidationError("Desired retention rate should be in the range (0,1]")
        }
        // With decay 0.5 the exponent is -2, so at 0.9 retention the multiplier is (0.9^-2 - 1) /
        // FACTOR = 1 and the interval is the stability rounded, never under one day.
        val raw = s * roundTo((desired_retention.pow(1 / -FSRS4Dot5_DECAY) - 1) / FSRS4Dot5_FACTOR, 8)
        return max(jsRound(raw), 1.0)
    }

    internal fun next_difficulty(d: Double, g: Int): Double {
        // A grade of 4 lowers difficulty by weights[6], and each step below 3 raises it by the
        // same amount.
        val next_d = d - weights[6] * (g - 3)
        return clamp(mean_reversion(weights[4], next_d), bounds.dMin, bounds.dMax)
    }

    fun next_difficulty(d: Double, g: Rating): Double = next_difficulty(d, g.value)

    fun mean_reversion(init: Double, current: Double): Double =
        roundTo(weights[7] * init + (1 - weights[7]) * current, 8)

    internal fun next_recall_stability(d: Double, s: Double, r: Double, g: Int): Double {
        val hard_penalty = if (Rating.Hard.value == g) weights[15] else 1.0
        val easy_bonus = if (Rating.Easy.value == g) weights[16] else 1.0
        return roundTo(clamp(
            s * (1 + exp(weights[8]) * (11 - d) * s.pow(-weights[9]) * (exp((1 - r) * weights[10]) - 1) * hard_penalty * easy_bonus),
            bounds.sMin,
            bounds.sMax,
        ), 8)
    }

    fun next_recall_stability(d: Double, s: Double, r: Double, g: Rating): Double =
        next_recall_stability(d, s, r, g.value)

    fun next_forget_stability(d: Double, s: Double, r: Double): Double =
        roundTo(clamp(
            min(
                weights[11] * d.pow(-weights[12]) * ((s + 1).pow(weights[13]) - 1) * exp((1 - r) * weights[14]),
                s,
            ),
            bounds.sMin,
            bounds.sMax,
        ), 8)

    fun forgetting_curve(elapsed_days: Double, stability: Double): Double =
        evlezo.models.fsrs4dot5.forgetting_curve(elapsed_days, stability)

    fun next_state(
        memory_state: FSRSState?,
        t: Double,
        g: Int,
        r: Double? = null,
    ): FSRSState {
        val d = memory_state?.difficulty ?: 0.0
        val s = memory_state?.stability ?: 0.0
        if (t < 0) {
            throw FSRSValidationError("Invalid delta_t \"${jsNumberToString(t)}\"")
        }
        if (g !in 0..4) {
            throw FSRSValidationError("Invalid grade \"$g\"")
        }
        if (g == Rating.Manual.value) {
            return FSRSState(
                stability = s,
                difficulty = d,
            )
        }
        // Both values being zero, as in the model's default memory state, marks a card that has
        // never been reviewed.
        if (d == 0.0 && s == 0.0) {
            return FSRSState(
                stability = init_stability(g),
                difficulty = init_difficulty(g),
            )
        }
        // This check comes after the new-card case because a 0/0 state lies below both minimums.
        if (d < bounds.dMin || s < bounds.sMin) {
            throw FSRSValidationError(
                "Invalid memory state { difficulty: ${jsNumberToString(d)}, stability: ${jsNumberToString(s)} }",
            )
        }
        val retrievability = r ?: forgetting_curve(t, s)
        val next_s = if (g == Rating.Again.value) {
            next_forget_stability(d, s, retrievability)
        } else {
            next_recall_stability(d, s, retrievability, g)
        }
        val next_d = next_difficulty(d, g)
        return FSRSState(
            stability = next_s,
            difficulty = next_d,
        )
    }

    fun next_state(
        memory_state: FSRSState?,
        t: Double,
        g: Rating,
        r: Double? = null,
    ): FSRSState = next_state(memory_state, t, g.value, r)
}
