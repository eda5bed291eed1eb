/*
 * Validates untyped input into FSRS values. The memory-state schema checks a field map and yields
 * either issues or an FSRSState. The helpers read number lists with different strictness: one
 * rejects the whole list, one keeps its length with NaN gaps, and one only reports non-numbers.
 */
package evlezo.kit

import tallelor.schema.SRSSchema
import tallelor.schema.asNumber
import tallelor.schema.defineSchema
import tallelor.schema.fieldsOf
import tallelor.schema.isFiniteNumber
import tallelor.schema.issues
import tallelor.schema.value

val FSRSMemoryStateSchema: SRSSchema<FSRSState> =
    defineSchema { input ->
        val fields = fieldsOf(input)
        // Both fields must be finite numbers; a null map, a missing field or a non-finite value
        // gives the single issue and no partial state.
        if (fields == null || !isFiniteNumber(fields["stability"]) || !isFiniteNumber(fields["difficulty"])) {
            issues("Expected FSRS memory state")
        } else {
            value(
                FSRSState(
                    stability = asNumber(fields["stability"]) ?: 0.0,
                    difficulty = asNumber(fields["difficulty"]) ?: 0.0
                )
            )
        }
    }

fun numberArrayOrNull(value: Any?): List<Double>? {
    if (value !is List<*>) return null
    val output = ArrayList<Double>(value.size)
    for (item in value) {
        // One unconvertible item makes the whole result null, while an empty list yields an empty
        // list rather than null.
        val number = asNumber(item, true) ?: return null
        output += number
    }
    return output
}

fun isNumberArray(value: Any?): Boolean =
    numberArrayOrNull(value) != null

/**
 * Unlike numberArrayOrNull, this keeps every position, so a list of three with one bad item still
 * gives three entries, the bad one as NaN.
 */
fun weightsInput(value: Any?): List<Double>? {
    if (value !is List<*>) return null
    return value.map { asNumber(it) ?: Double.NaN }
}

fun weightsHaveNonNumbers(value: Any?): Boolean {
    if (value !is List<*>) return false
    // Null items are not counted as non-numbers, and a non-list input reports false.
    return value.any { item -> item != null && asNumber(item) == null }
}
