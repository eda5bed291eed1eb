/*
 * Implements the FSRS-3 update rules over 13 weights and a bounds map, producing new stability and
 * difficulty after a graded review. next_state is the entry point: it validates inputs, returns
 * the state unchanged for a manual grade, seeds an empty state from the initial formulas, and
 * otherwise derives retrievability, a mean-reverted difficulty and then a recall or forget
 * stability. The Rating overloads forward to the Int versions. Results are clamped to the bounds,
 * and most are rounded to eight decimals.
 */
package evlezo.models.fsrs3

import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.ln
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

class FSRS3Algorithm(
    private val `weights`: List<Double>,
    private val bounds: Map<String, Double>,
) {

    init {
        // Every formula below indexes weights 0 through 12, so the count is checked up front.
        if (weights.size != 13) throw FSRSValidationError("FSRS3Algorithm requires exactly 13 weights, but received ${weights.size}")
    }

    fun init_stability(`g`: Rating): Double {
        return init_stability(g.value)

    }

    internal fun init_stability(`g`: Int): Double {
        // With the default weights, grade 3 gives 0.9605 + 2*1.7234 = 4.4073 before clamping.
        return clamp(weights[0] + (g - 1)*weights[1], bounds.sMin, bounds.sMax)

    }

    fun init_difficulty(`g`: Rating): Double {
        return init_difficulty(g.value)

    }

    internal fun init_difficulty(`g`: Int): Double {
        // Grade 3 yields w2 itself, and each grade step away from 3 adds w3.
        return clamp(weights[2] + (g - 3)*weights[3], bounds.dMin, bounds.dMax)

    }

    fun next_interval(`s`: Double, `desired_retention`: Double): Double {
        // The first test rejects NaN and infinities, because both fail the <= comparison against
        // MAX_VALUE.
        if (!(abs(desired_retention) <= Double.MAX_VALUE) || desired_retention <= 0 || desired_retention > 1) throw FSRSValidationError("Desired retention rate should be in the range (0,1]")
        // The factor ln(r)/ln(0.9) is 1 at r = 0.9, so s = 4.4 gives 4 days; the result is never
        // below 1.
        return roundTo(max(jsRound(s*(ln(desired_retention)/ln(0.9))), 1.0), 8)

    }

    fun next_difficulty(`d`: Double, `g`: Rating): Double {
        return next_difficulty(`d`, g.value)

    }

    internal fun next_difficulty(`d`: Double, `g`: Int): Double {
        // Difficulty moves by w4 per grade step from 3; with the default negative w4, Again (g=1)
        // raises it by about 2.59.
        val `_next_d` = d + weights[4]*(g - 3)
        // Blends toward the grade-3 initial difficulty w2 before clamping to the difficulty
        // bounds.
        return roundTo(clamp(mean_reversion(weights[2], `_next_d`), bounds.dMin, bounds.dMax), 8)

    }

    fun mean_reversion(`init`: Double, `current`: Double): Double {
        // With the default w5 = 0.0573, about 94% of the current difficulty is kept.
        return roundTo(weights[5]*init + (1 - weights[5])*current, 8)

    }

    fun next_recall_stability(`d`: Double, `s`: Double, `r`: Double): Double {
        // Stability grows more for lower difficulty (11 - d) and lower retrievability; with the
        // default negative w7, the gain shrinks as stability rises.
        return roundTo(clamp(s*(1 + exp(weights[6])*(11 - d)*s.pow(weights[7])*(exp((1 - r)*weights[8]) - 1)), bounds.sMin, bounds.sMax), 8)

    }

    fun next_forget_stability(`d`: Double, `s`: Double, `r`: Double): Double {
        // Post-lapse stability is a power law of difficulty and prior stability, scaled up as
        // retrievability falls.
        return roundTo(clamp(weights[9]*d.pow(weights[10])*s.pow(weights[11])*exp((1 - r)*weights[12]), bounds.sMin, bounds.sMax), 8)

    }

    fun forgetting_curve(`elapsed_days`: Double, `stability`: Double): Double {
        return evlezo.models.fsrs3.forgetting_curve(elapsed_days, stability)

    }

    fun next_state(`memory_state`: FSRSState?, `t`: Double, `g`: Rating, `r`: Double? = null): FSRSState {
        return next_state(`memory_state`, `t`, g.value, `r`)

    }

    fun next_state(`memory_state`: FSRSState?, `t`: Double, `g`: Int, `r`: Double? = null): FSRSState {
        // A null state reads as 0/0, which reaches the new-card branch unless the grade is manual.
        val `d` = memory_state?.difficulty ?: 0.0
        val `s` = memory_state?.stability ?: 0.0
        if (t < 0) throw FSRSValidationError("Invalid delta_t \"${jsNumberToString(t)}\"")
        if (g < 0 || g > 4) throw FSRSValidationError("Invalid grade \"${g}\"")
        // A manual grade returns the prior state unchanged, before any empty-state seeding.
        if (g == Rating.Manual.value) return FSRSState(stability = s, difficulty = d)
        // Zero difficulty and zero stability mark a new card, so only the initial formulas apply
        // and t is ignored.
        if (d == 0.0 && s == 0.0) {

            val init_difficulty = init_difficulty(g)
            val init_stability = init_stability(g)
            return FSRSState(stability = init_stability, difficulty = init_difficulty)

        }
        // Non-empty states below the minimum bounds are rejected.
        if (d < bounds.dMin || s < bounds.sMin) throw FSRSValidationError("Invalid memory state { difficulty: ${jsNumberToString(d)}, stability: ${jsNumberToString(s)} }")
        // A caller-supplied retrievability takes precedence over the forgetting curve.
        val `_r` = r ?: forgetting_curve(t, s)
        val `next_d` = next_difficulty(d, g)
        // Difficulty is updated first, and the new value feeds the stability formula; Again uses
        // the forget branch, and every other grade uses the recall branch.
        return FSRSState(stability = if (g == Rating.Again.value) next_forget_stability(next_d, s, _r) else next_recall_stability(next_d, s, _r), difficulty = next_d)

    }
}
