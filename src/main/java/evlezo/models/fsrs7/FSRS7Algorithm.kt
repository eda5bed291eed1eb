/*
 * Computes FSRS-7 memory updates and review intervals from a 34-entry weight vector and a bounds
 * map. A null or all-zero state is treated as a new card and seeded from the initial-stability and
 * initial-difficulty weights. A non-zero state runs next_stability twice: once for the slow
 * stability with the weight block at offset 7, and once for the fast stability at offset 15.
 * Difficulty is then moved by the grade and pulled slightly toward the Easy initial difficulty.
 * next_interval inverts the curve from prepare_curve and compute_curve to find a review time.
 * Every returned state is rounded to eight decimals and clamped to the bounds.
 */
package evlezo.models.fsrs7

import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import tallelor.primitives.Rating
import evlezo.FSRSValidationError
import evlezo.clamp
import evlezo.kit.dMax
import evlezo.kit.dMin
import evlezo.kit.sMax
import evlezo.kit.sMin
import evlezo.kit.stabilityFastMax
import evlezo.kit.stabilityFastMin
import evlezo.roundTo

/**
 * FSRS-7 scheduling algorithm over dual-stability memory states. The weight
 * vector and bounds live on the instance.
 */
class FSRS7Algorithm(
    private val weights: List<Double>,
    private val bounds: Map<String, Double>,
) {
    // Weight-length and finiteness are validated once, at construction.
    init {
        // With the count fixed at 34, the direct index reads below stay in range; the highest is
        // weights[22], reached by next_stability at offset 15.
        if (weights.size != 34 || weights.any { !it.isFinite() }) {
            throw FSRSValidationError("FSRS7Algorithm requires exactly 34 finite weights")
        }
    }

    // Cached log of the upper stability bound, used by next_interval.
    private val logSMax = ln(bounds.sMax)

    /** Initial stability in days for [grade] (1-indexed; out-of-range yields NaN before clamping). */
    fun init_stability(grade: Rating): Double = init_stability(grade.value)

    /** Int-grade port of [init_stability]; [grade] matches Rating values. */
    internal fun init_stability(grade: Int): Double {
        // Grades 1 to 4 read weights[0] to weights[3]; for example, Good (3) reads weights[2].
        val value = weights.getOrElse(grade - 1) { Double.NaN }
        return clamp(value, bounds.sMin, bounds.sMax)
    }

    /** Initial difficulty for [grade]. */
    fun init_difficulty(grade: Rating): Double = init_difficulty(grade.value)

    /** Int-grade port of [init_difficulty]; [grade] matches Rating values. */
    internal fun init_difficulty(grade: Int): Double = weights[4] - exp(weights[5] * (grade - 1)) + 1

    /** Forgetting curve at elapsed [t] and current [state]. */
    fun curve(t: Double, state: FSRS7State): FSRS7Curve = compute_curve(t, prepare_curve(weights, state, bounds))

    /**
     * Interval in days for the desired retention. The root is solved with
     * Newton's method before falling back to bisection.
     */
    fun next_interval(state: FSRS7State, desiredRetention: Double): Double {
        val s0Min = bounds.sMin
        val s0Max = bounds.sMax
        // Values in (0, 0.0001) are raised to 0.0001 by the clamp below, and values in (0.9999, 1)
        // are lowered to 0.9999.
        if (!desiredRetention.isFinite() || desiredRetention <= 0.0 || desiredRetention >= 1.0) {
            throw FSRSValidationError("Desired retention rate should be in the range (0,1)")
        }
        val clamped = clamp(desiredRetention, 0.0001, 0.9999)
        // A target such as 0.99995 clamps to 0.9999, so the result is a zero-day interval.
        if (clamped >= 0.9999) return 0.0
        // The starting guess is the larger of the two clamped stabilities.
        val stability = max(
            clamp(state.stability, s0Min, s0Max),
            clamp(state.stabilityFast, bounds.stabilityFastMin, bounds.stabilityFastMax),
        )
        val prefit = prepare_curve(weights, state, bounds)
        // Newton's method on the log-time axis, with each jump in log space
        // clamped to [-4, 4].
        var newtonLog = ln(stability)
        // Each step is a Newton update on log time, where dR/d(ln t) = t·dR/dt. The min keeps the
        // divisor negative, so the step cannot divide by zero. For example, with R 0.8, target 0.9
        // and t·dR/dt −0.05, the step is 2, and the log time falls by 2 toward a shorter interval.
        for (step in 0 until 7) {
            val s = clamp(newtonLog, LOG_MIN_T, logSMax)
            // Lower bound of one second, expressed in days.
            val t = clamp(exp(s), 1.1574074074074073e-05, s0Max)
            val point = compute_curve(t, prefit)
            newtonLog = s - clamp(
                (point.retrievability - clamped) / min(t * point.derivative, -1.0e-12),
                -4.0,
                4.0,
            )
            if (!newtonLog.isFinite()) break
        }
        val newtonStability = clamp(exp(newtonLog), 0.0, s0Max)
        // Newton's answer is accepted only if its retrievability is within 0.001 of the target.
        if (abs(compute_curve(newtonStability, prefit).retrievability - clamped) <= 0.001) {
            return newtonStability
        }

        // Bisection fallback for the cases where Newton does not converge
        // within its iteration cap.
        var low = 0.0
        // The upper bound starts at the guess but no lower than one day, and is doubled, for
        // example 3, 6, 12 days, until retrievability is at or below the target or s0Max is
        // reached.
        var high = min(max(stability, 1.0), s0Max)

        while (compute_curve(high, prefit).retrievability > clamped && high < s0Max) {
            high = min(high * 2.0, s0Max)
        }

        // Fifty halvings shrink the bracket by a factor of 2^50. low stays where retrievability is
        // above the target and high where it is at or below it.
        repeat(50) {
            val mid = (low + high) / 2
            if (compute_curve(mid, prefit).retrievability > clamped) low = mid else high = mid
        }

        return (low + high) / 2
    }

    /**
     * start selects a block of eight weights: 7 for slow stability and 15 for fast stability. s, d
     * and r are stability, difficulty and retrievability.
     */
    private fun next_stability(
        s: Double,
        d: Double,
        r: Double,
        grade: Int,
        start: Int,
    ): Double {
        val forgetting = weights[start + 3] * ((s + 1.0).pow(weights[start + 4]) - 1.0)
        // The post-lapse value is capped at s, so an Again rating never raises stability.
        val again = min(s, forgetting * exp(weights[start + 5] * (1.0 - r)))
        if (grade == Rating.Again.value) return again

        val hardMultiplier = if (grade == Rating.Hard.value) weights[start + 6] else 1.0
        val easyMultiplier = if (grade == Rating.Easy.value) weights[start + 7] else 1.0
        // Growth on a successful review scales with (11 − d), falls as s grows, rises as r drops,
        // and is multiplied by the Hard or Easy weight.
        val recalled = s * (exp(weights[start] - 1.5) * (11 - d) *
            s.pow(-weights[start + 1]) *
            (exp((1.0 - r) * weights[start + 2]) - 1.0) * hardMultiplier * easyMultiplier + 1.0)
        // The max keeps a recalled card from ending below its post-lapse value.
        return max(again, recalled)
    }

    /** Advance the dual-state scheduler for one rating. */
    fun next_state(
        memoryState: FSRS7State?,
        elapsedDays: Double,
        rating: Rating,
        retrievability: Double? = null,
    ): FSRS7State = next_state(memoryState, elapsedDays, rating.value, retrievability)

    /** Advance the dual-stability state for one raw grade. */
    fun next_state(
        memoryState: FSRS7State?,
        elapsedDays: Double,
        rating: Int,
        retrievability: Double? = null,
    ): FSRS7State {
        val s0Min = bounds.sMin
        val s0Max = bounds.sMax
        val fastMin = bounds.stabilityFastMin
        val fastMax = bounds.stabilityFastMax
        val diffMin = bounds.dMin
        val diffMax = bounds.dMax

        if (rating !in Rating.Manual.value..Rating.Easy.value) {
            throw FSRSValidationError("Invalid grade \"$rating\"")
        }

        val state = memoryState ?: FSRS7State(0.0, 0.0, 0.0)
        // Manual returns the incoming state as is, without clamping or rounding.
        if (rating == Rating.Manual.value) return FSRS7State(
            state.stability,
            state.stabilityFast,
            state.difficulty,
        )

        // A null memoryState becomes all zeros, so it is seeded here. The fast stability starts at
        // 80% of the initial stability.
        if (state.stability == 0.0 && state.stabilityFast == 0.0 && state.difficulty == 0.0) {
            val stability = init_stability(rating)
            return FSRS7State(
                clamp(roundTo(stability, 8), s0Min, s0Max),
                clamp(roundTo(stability * 0.8, 8), fastMin, fastMax),
                clamp(roundTo(init_difficulty(rating), 8), diffMin, diffMax),
            )
        }

        // Outside the all-zero case, a state with either stability at or below zero is rejected.
        if (state.stability <= 0.0 || state.stabilityFast <= 0.0) {
            throw FSRSValidationError("Invalid FSRS7 memory state: both stabilities must be positive")
        }

        if (retrievability != null && (!retrievability.isFinite() || retrievability <= 0.0 || retrievability >= 1.0)) {
            throw FSRSValidationError("Retrievability should be in the range (0,1)")
        }

        val memory = FSRS7State(
            clamp(state.stability, s0Min, s0Max),
            clamp(state.stabilityFast, fastMin, fastMax),
            clamp(state.difficulty, diffMin, diffMax),
        )
        // The curve here is built from the raw state, while fast recall below uses the clamped
        // fast stability.
        val currentR = retrievability ?: compute_curve(
            elapsedDays,
            prepare_curve(weights, state, bounds),
        ).retrievability

        val slowStability = next_stability(memory.stability, memory.difficulty, currentR, rating, 7)
        val fastStability = next_stability(
            memory.stabilityFast,
            memory.difficulty,
            fast_component(elapsedDays, prepare_fast(weights, memory.stabilityFast)).recall,
            rating,
            15,
        )
        // After a lapse, the fast stability is capped at 80% of the new slow stability.
        val nextStabilityFast = if (rating == Rating.Again.value) min(fastStability, slowStability * 0.8) else fastStability

        // Again gives +2·w6, Hard +w6, Good 0 and Easy −w6.
        val deltaD = -weights[6] * (rating - 3)
        // On a lapse at R 0.5, the increase is scaled by 0.6.
        val shiftedDeltaD = if (rating == Rating.Again.value) deltaD * (currentR + 0.1) else deltaD
        // The (10 − d)/9 factor shrinks steps as difficulty nears 10. For example, with d 5, w6 1
        // and Again at R 0.5: 5 + 5·1.2/9 ≈ 5.667, then ×0.99 plus 1% of Easy's initial
        // difficulty.
        val nextDifficulty = init_difficulty(Rating.Easy) * 0.01 +
            (memory.difficulty + (10 - memory.difficulty) * shiftedDeltaD / 9) * 0.99

        return FSRS7State(
            clamp(roundTo(slowStability, 8), s0Min, s0Max),
            clamp(roundTo(nextStabilityFast, 8), fastMin, fastMax),
            clamp(roundTo(nextDifficulty, 8), diffMin, diffMax),
        )
    }
}
