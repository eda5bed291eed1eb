/*
 * Turns raw input into FSRS4 weight lists and keeps them inside per-index bounds: the schema
 * builds an FSRS4Config from a numeric weights field, while clipping, checking and migration
 * clamp, reject, and default or trim those lists.
 */
package evlezo.models.fsrs4

import tallelor.schema.SRSSchema
import tallelor.schema.defineSchema
import tallelor.schema.fieldsOf
import tallelor.schema.issues
import tallelor.schema.value
import evlezo.FSRSValidationError
import evlezo.clamp
import evlezo.kit.numberArrayOrNull

val fsrs4ConfigSchema: SRSSchema<FSRS4Config> = defineSchema { input ->
    val parsed = fieldsOf(input)
    val weights = numberArrayOrNull(parsed?.get("weights"))
    if (weights != null) {
        value(FSRS4Config(weights))
    } else {
        issues("Expected FSRS4 config")
    }
}

/**
 * Only as many bounds are used as there are parameters, so the result's length follows the shorter
 * of the two lists.
 */
fun clipFSRS4Parameters(parameters: List<Double>): List<Double> =
    FSRS4ParameterBounds().take(parameters.size).mapIndexed { index, (lower, upper) ->
        clamp(parameters.getOrNull(index) ?: 0.0, lower, upper)
    }

fun checkFSRS4Parameters(parameters: List<Double>): List<Double> {
    val clipped = clipFSRS4Parameters(parameters.toList())
    // A weight outside its range comes back changed from clipping, so this comparison makes the
    // call throw.
    if (parameters.size != FSRS4_DEFAULT_WEIGHTS.size || clipped.indices.any { clipped[it] != parameters[it] }) {
        throw FSRSValidationError("Expected FSRS4 weights within model bounds.")
    }
    return parameters
}

fun migrateFSRS4Parameters(parameters: List<Double>? = null): List<Double> =
    if (parameters == null || parameters.isEmpty()) FSRS4_DEFAULT_WEIGHTS.toList() else parameters.take(FSRS4_DEFAULT_WEIGHTS.size)
