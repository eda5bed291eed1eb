/*
 * Computes one FSRS-4 memory update. next_state validates the elapsed days and grade and seeds a
 * new card from the initial stability and difficulty. Otherwise it derives retrievability, then
 * picks the forget or recall stability formula and a mean-reverted difficulty. Every weight is
 * read by a fixed index, which is why the constructor demands the default length. Most results are
 * rounded to 8 decimals and clamped to the bounds map's stability and difficulty limits.
 */
package evlezo.models.fsrs4

import kotlin.math.exp
import kotlin.math.max
import kotlin.math.pow

import tallelor.primitives.Rating

import evlezo.FSRSValidationError
import evlezo.clamp
import evlezo.jsNumberToString
import evlezo.jsRound
import evlezo.roundTo
import evlezo.kit.FSRSState
import evlezo.kit.dMax
import evlezo.kit.dMin
import evlezo.kit.sMax
import evlezo.kit.sMin

class FSRS4Algorithm(private val weights: List<Double>, private val bounds: Map<String, Double>) {
    init {
        // The indexed reads go up to weights[16], so they rely on this exact length.
        if (weights.size != FSRS4_DEFAULT_WEIGHTS.size) {
            throw FSRSValidationError("FSRS4Algorithm requires exactly ${FSRS4_DEFAULT_WEIGHTS.size} weights, but received ${weights.size}")
        }
    }

    fun init_stability(g: Rating): Double = init_stability(g.value)

    /**
     * Grade g picks weights[g-1], so grade 3 uses weights[2]. An index outside the list yields NaN
     * as the value passed to clamp.
     */
    internal fun init_stability(g: Int): Double = clamp(weights.getOrElse(g - 1) { Double.NaN }, bounds.sMin, bounds.sMax)

    fun init_difficulty(g: Rating): Double = init_difficulty(g.value)

    /**
     * Grade 3 gives weights[4] as is, and each step away shifts the value by weights[5]. For
     * example, grade 1 with the defaults gives 4.93 + 2*0.94 = 6.81.
     */
    internal fun init_difficulty(g: Int): Double = clamp(
        roundTo(weights[4] - ((g - 3).toDouble() * weights[5]), 8),
        bounds.dMin,
        bounds.dMax,
    )

    fun next_interval(s: Double, desired_retention: Double): Double {
        if (!desired_retention.isFinite() || desired_retention <= 0.0 || desired_retention > 1.0) {
            throw FSRSValidationError("Requested retention rate should be in the range (0,1]")
        }
        // Inverts the power curve. With retention 0.9, 9*(1/0.9-1) = 1, so the interval is the
        // rounded stability, but never less than one day.
        return max(jsRound(s * roundTo(9.0 * (1.0 / desired_retention - 1.0), 8)), 1.0)
    }

    fun next_difficulty(d: Double, g: Rating): Double = next_difficulty(d, g.value)

    /**
     * Grade 3 leaves d unchanged before reversion, and lower grades raise it by weights[6] per
     * step. mean_reversion then pulls the result toward weights[4].
     */
    internal fun next_difficulty(d: Double, g: Int): Double = clamp(
        mean_reversion(weights[4], d - (weights[6] * (g - 3).toDouble())),
        bounds.dMin,
        bounds.dMax,
    )

    /**
     * weights[7] is the share given to init. With the default 0.01, the current value keeps 99% of
     * the blend.
     */
    fun mean_reversion(init: Double, current: Double): Double =
        roundTo((weights[7] * init) + ((1 - weights[7]) * current), 8)

    fun next_recall_stability(d: Double, s: Double, r: Double, g: Rating): Double =
        next_recall_stability(d, s, r, g.value)

    internal fun next_recall_stability(d: Double, s: Double, r: Double, g: Int): Double {
        // Only Hard and Easy scale the growth term; every other grade uses a factor of 1.
        val hardPenalty = if (Rating.Hard.value == g) weights[15] else 1.0
        val easyBonus = if (Rating.Easy.value == g) weights[16] else 1.0
        // The growth term shrinks as d nears 11, as s rises, and as r nears 1. At r = 1, exp(0)-1
        // is zero, so stability stays unchanged.
        return roundTo(
            clamp(
                s * (
                    1 + (
                        exp(weights[8]) *
                            (11 - d) *
                            s.pow(-weights[9]) *
                            (exp((1 - r) * weights[10]) - 1) *
                            hardPenalty *
                            easyBonus
                        )
                    ),
                bounds.sMin,
                bounds.sMax,
            ),
            8,
        )
    }

    /**
     * Post-lapse stability rises with prior stability and falls with difficulty. A lower
     * retrievability at the lapse raises it through exp((1-r)*weights[14]).
     */
    fun next_forget_stability(d: Double, s: Double, r: Double): Double = roundTo(
        clamp(
            weights[11] *
                d.pow(-weights[12]) *
                ((s + 1).pow(weights[13]) - 1) *
                exp((1 - r) * weights[14]),
            bounds.sMin,
            bounds.sMax,
        ),
        8,
    )

    fun forgetting_curve(elapsed_days: Double, stability: Double): Double =
        evlezo.models.fsrs4.forgetting_curve(elapsed_days, stability)

    fun next_state(memory_state: FSRSState?, t: Double, g: Rating, r: Double? = null): FSRSState =
        next_state(memory_state, t, g.value, r)

    fun next_state(memory_state: FSRSState?, t: Double, g: Int, r: Double? = null): FSRSState {
        if (t < 0.0) throw FSRSValidationError("Invalid delta_t \"${jsNumberToString(t)}\"")
        if (g !in 0..4) throw FSRSValidationError("Invalid grade \"$g\"")
        // A Manual grade returns the given state unchanged, treating a null state as zeros.
        if (g == Rating.Manual.value) return FSRSState(memory_state?.stability ?: 0.0, memory_state?.difficulty ?: 0.0)
        val difficulty = memory_state?.difficulty ?: 0.0
        val stability = memory_state?.stability ?: 0.0
        // Zero difficulty and zero stability together mark an unseen card. It is seeded from the
        // grade alone, ignoring t and r.
        if (difficulty == 0.0 && stability == 0.0) {
            return FSRSState(
                stability = init_stability(g),
                difficulty = init_difficulty(g),
            )
        }
        // Any other state below the minimum bounds is rejected before it reaches the pow calls.
        if (difficulty < bounds.dMin || stability < bounds.sMin) {
            throw FSRSValidationError("Invalid memory state { difficulty: ${jsNumberToString(difficulty)}, stability: ${jsNumberToString(stability)} }")
        }
        // A retrievability supplied by the caller overrides the value computed from the elapsed
        // days.
        val retrievability = r ?: forgetting_curve(t, stability)
        val nextStability = if (g == Rating.Again.value) {
            next_forget_stability(difficulty, stability, retrievability)
        } else {
            next_recall_stability(difficulty, stability, retrievability, g)
        }
        val nextDifficulty = next_difficulty(difficulty, g)
        return FSRSState(nextStability, nextDifficulty)
    }

}
