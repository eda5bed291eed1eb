/*
 * Defines how FSRS-5 configs are parsed and how their weight lists are clipped, validated and
 * migrated. Clipping pairs each weight with its FSRS5ParameterBounds range by index. Checking
 * reuses clipping and fails if any value changed. Migration turns legacy 17-weight lists into
 * 19-weight lists.
 */
package evlezo.models.fsrs5

import kotlin.math.ln
import tallelor.schema.SRSSchema
import tallelor.schema.defineSchema
import tallelor.schema.fieldsOf
import tallelor.schema.issues
import tallelor.schema.value
import evlezo.FSRSValidationError
import evlezo.clamp
import evlezo.kit.numberArrayOrNull
import evlezo.orZero
import evlezo.roundTo

/**
 * Schema for [FSRS5Config].
 */
val fsrs5ConfigSchema: SRSSchema<FSRS5Config> = defineSchema { input ->
    val raw = fieldsOf(input)
    val weights = numberArrayOrNull(raw?.get("weights"))
    val enableShortTerm = raw?.get("enableShortTerm")
    // Both a weight list and a Boolean enableShortTerm are required; if either is missing or has
    // the wrong type, the schema yields the single issue instead of a value.
    if (raw == null || weights == null || enableShortTerm !is Boolean) {
        issues("Expected FSRS5 config")
    } else {
        value(FSRS5Config(weights = weights, enableShortTerm = enableShortTerm))
    }
}

/**
 * Clip FSRS-5 parameters to the model's per-parameter bounds.
 */
fun clipFSRS5Parameters(parameters: List<Double>): List<Double> {
    // The bounds are trimmed to the parameter count, so the result has as many entries as the
    // shorter of the two lists. For example, a weight of 5.0 with range 0.001 to 4.0 becomes 4.0.
    return FSRS5ParameterBounds()
        .take(parameters.size)
        .mapIndexed { index, (min, max) -> clamp(parameters.getOrNull(index).orZero(), min, max) }
}

/**
 * Validate FSRS-5 parameter bounds.
 */
fun checkFSRS5Parameters(parameters: List<Double>): List<Double> {
    val clipped = clipFSRS5Parameters(parameters.toList())
    // Passes only when the length equals the default weight count and no value changed under
    // clipping. The input list is returned unchanged.
    val ok = parameters.size == FSRS5_DEFAULT_WEIGHTS.size &&
        clipped.indices.all { index -> clipped[index] == parameters[index] }
    if (!ok) {
        throw FSRSValidationError("Expected FSRS5 weights within model bounds.")
    }
    return parameters
}

/**
 * Migrate FSRS-5 parameters, upgrading 17-weight arrays to 19 weights.
 */
fun migrateFSRS5Parameters(parameters: List<Double>? = null): List<Double> {
    if (parameters == null || parameters.isEmpty()) return FSRS5_DEFAULT_WEIGHTS.toList()
    if (parameters.size > 19) return parameters.subList(0, 19).toList()

    return when (parameters.size) {
        17 -> {
            val migrated = parameters.toMutableList()
            // w4 is updated before w5 is rewritten because it needs the old w5. For example, w4
            // 7.0, w5 0.5 and w6 1.0 become 8.0, ln(2.5)/3 ≈ 0.30543 and 1.5, and then two zeros
            // are appended.
            migrated[4] = (migrated[4] + 2 * migrated[5]).roundTo(8)
            migrated[5] = (ln(3 * migrated[5] + 1) / 3).roundTo(8)
            migrated[6] = (migrated[6] + 0.5).roundTo(8)
            migrated + listOf(0.0, 0.0)
        }
        19 -> parameters.toList()
        else -> throw FSRSValidationError(
            "Invalid parameters length \"${parameters.size}\", expected 17 or 19.",
        )
    }
}
