/*
 * Turns raw FSRS-3 config input into weight lists. The schema reads a map's weights array into
 * FSRS3Config, and the three helpers clip, check or migrate a weight list against
 * FSRS3ParameterBounds and FSRS3_DEFAULT_WEIGHTS.
 */
package evlezo.models.fsrs3

import tallelor.schema.SRSSchema
import tallelor.schema.defineSchema
import tallelor.schema.fieldsOf
import tallelor.schema.issues
import tallelor.schema.value

import evlezo.FSRSValidationError
import evlezo.clamp
import evlezo.kit.numberArrayOrNull

val fsrs3ConfigSchema: SRSSchema<FSRS3Config> = defineSchema { input ->
    (numberArrayOrNull(fieldsOf(input)?.get("weights")))?.let { value(FSRS3Config(it)) }
        ?: issues("Expected FSRS3 config")
}

/**
 * The output length is the smaller of the input size and the bounds count, so any weights beyond
 * the bounds list are dropped.
 */
fun clipFSRS3Parameters(parameters: List<Double>): List<Double> =
    FSRS3ParameterBounds().take(parameters.size).mapIndexed { index, (minimum, maximum) ->
        clamp(parameters.getOrElse(index) { 0.0 }, minimum, maximum)
    }

fun checkFSRS3Parameters(parameters: List<Double>): List<Double> {
    val clipped = clipFSRS3Parameters(parameters)
    // Rejects a list whose length differs from the defaults, or one with any weight that clipping
    // would change. A list that passes is returned as given, not the clipped copy.
    if (parameters.size != FSRS3_DEFAULT_WEIGHTS.size || !clipped.indices.all { clipped[it] == parameters[it] }) {
        throw FSRSValidationError("Expected FSRS3 weights within model bounds.")
    }
    return parameters
}

/**
 * Null or empty input yields a copy of the defaults. Longer lists are cut to the default length,
 * and shorter ones are kept as they are.
 */
fun migrateFSRS3Parameters(parameters: List<Double>? = null): List<Double> =
    if (parameters.isNullOrEmpty()) FSRS3_DEFAULT_WEIGHTS.toList() else parameters.take(FSRS3_DEFAULT_WEIGHTS.size)
