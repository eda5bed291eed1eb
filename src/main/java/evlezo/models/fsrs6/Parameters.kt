/*
 * Validates and normalizes weight lists and settings for the six-version model. The two schemas
 * turn untyped input into a decay value or an FSRS6Config, and report an issue when the input does
 * not fit. clipFSRS6Parameters clamps each weight into its bound pair, and lowers the upper bounds
 * of entries 17 and 18 when there is more than one relearning step. checkFSRS6Parameters runs that
 * clip and rejects any list the clip would change. migrateFSRS6Parameters turns 17- or 19-entry
 * lists into 21 entries.
 */
package evlezo.models.fsrs6

import kotlin.math.ln
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.sqrt
import tallelor.schema.SRSSchema
import tallelor.schema.asNumber
import tallelor.schema.defineSchema
import tallelor.schema.fieldsOf
import tallelor.schema.isSafeInteger
import tallelor.schema.issues
import tallelor.schema.value
import evlezo.FSRSValidationError
import evlezo.clamp
import evlezo.jsToFixed
import evlezo.orZero
import evlezo.roundTo
import evlezo.kit.numberArrayOrNull

/**
 * Both ends of the range are inclusive, so 0.8 passes while 0.85 or a non-number gives an issue.
 */
val decaySchema: SRSSchema<Double> = defineSchema<Double> { input ->
    val decay = asNumber(input)
    if (decay != null && decay >= 0.1 && decay <= 0.8) value(decay) else issues("Expected decay between 0.1 and 0.8")
}

/**
 * All three fields must be present and well typed, and numRelearningSteps must be a non-negative
 * safe integer: 2.0 becomes 2, while 1.5 or -1 is rejected. Every failure gives the same single
 * issue.
 */
val fsrs6ConfigSchema: SRSSchema<FSRS6Config> = defineSchema<FSRS6Config> { input ->
    val fields = fieldsOf(input)
    val weights = numberArrayOrNull(fields?.get("weights"))
    val enableShortTerm = fields?.get("enableShortTerm")
    val relearningSteps = asNumber(fields?.get("numRelearningSteps"))
    if (fields != null && weights != null && enableShortTerm is Boolean && relearningSteps != null && isSafeInteger(relearningSteps) && relearningSteps >= 0) {
        value(FSRS6Config(weights, enableShortTerm, relearningSteps.toInt()))
    } else {
        issues("Expected FSRS6 config")
    }
}

fun clipFSRS6Parameters(parameters: List<Double>, numRelearningSteps: Int = 0, enableShortTerm: Boolean = true): List<Double> {
    // Taking only parameters.size bounds makes the result as long as the shorter of the two lists,
    // so extra input entries are dropped.
    val bounds = FSRS6ParameterBounds(2.0, enableShortTerm).take(parameters.size).toMutableList()
    // With several relearning steps, the upper bounds of w17 and w18 are derived from w11, w13 and w14
    if (numRelearningSteps > 1 && parameters.size >= 19) {
        val forgettingCurve = clamp(orZero(parameters.getOrNull(11)), bounds[11].first, bounds[11].second)
        val stabilityIncrease = clamp(orZero(parameters.getOrNull(13)), bounds[13].first, bounds[13].second)
        val stabilityMax = clamp(orZero(parameters.getOrNull(14)), bounds[14].first, bounds[14].second)
        // Negative values are floored at 0 before sqrt so it cannot return NaN. Example: w11=1,
        // w13=1, w14=0 and two steps give ln1 + ln(2^1-1) + 0 = 0, so the bound is 0, which is
        // then raised to 0.01.
        val shortCurve = roundTo(sqrt(max(-(ln(forgettingCurve) + ln(2.0.pow(stabilityIncrease) - 1.0) + stabilityMax * 0.3) / numRelearningSteps, 0.0)), 8)
        val shortCurveBounds = 0.01 to 2.0
        val adjusted = clamp(shortCurve, shortCurveBounds.first, shortCurveBounds.second)
        // Only the upper bound is replaced; the lower bounds of entries 17 and 18 are kept.
        bounds[17] = bounds[17].first to adjusted
        bounds[18] = bounds[18].first to adjusted
    }
    return bounds.mapIndexed { index, bound -> clamp(orZero(parameters.getOrNull(index)), bound.first, bound.second) }
}

fun checkFSRS6Parameters(parameters: List<Double>, numRelearningSteps: Int = 0, enableShortTerm: Boolean = true): List<Double> {
    val clipped = clipFSRS6Parameters(parameters.toList(), numRelearningSteps, enableShortTerm)
    // Values are compared for exact equality, so any weight outside its bound fails. A length
    // different from the default weights also fails. On success the caller's own list is returned.
    return if (parameters.size == FSRS6_DEFAULT_WEIGHTS.size && clipped.indices.all { clipped[it] == parameters[it] }) parameters else throw FSRSValidationError("Expected FSRS6 weights within model bounds.")
}

fun migrateFSRS6Parameters(parameters: List<Double>? = null): List<Double> {
    // A null or empty input gives a fresh copy of the defaults.
    if (parameters.isNullOrEmpty()) return FSRS6_DEFAULT_WEIGHTS.toList()
    // Lengths other than 17, 19 or 21 throw FSRSValidationError.
    return when (parameters.size) {
        17 -> {
            val fsrs5 = parameters.toMutableList()
            // Each new value reads from the untouched input list, so the order of these three
            // assignments does not matter. For example, w4=1 and w5=0 leave w4 at 1 and set w5 to
            // ln(1)/3 = 0. Values are rounded to 8 decimals through a string.
            fsrs5[4] = jsToFixed(parameters[4] + 2 * parameters[5], 8).toDouble()
            fsrs5[5] = jsToFixed(ln(3 * parameters[5] + 1) / 3, 8).toDouble()
            fsrs5[6] = jsToFixed(parameters[6] + 0.5, 8).toDouble()
            fsrs5 + listOf(0.0, 0.0, 0.0, 0.5)
        }
        19 -> parameters + listOf(0.0, 0.5)
        21 -> parameters.toList()
        else -> throw FSRSValidationError("Invalid parameters length \"${parameters.size}\", expected 17, 19 or 21.")
    }
}
