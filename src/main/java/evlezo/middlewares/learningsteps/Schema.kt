/*
 * Validates the learning-step configuration and the learningStep field on cards and reviews. It
 * stops at the first failed check and returns that check's issue message. Step lists must be lists
 * of strings that convert to minutes and stay finite when scaled. graduatingInterval defaults to 1
 * day and must be positive, and allowModelOverride defaults to false.
 */
package evlezo.middlewares.learningsteps

import kotlin.math.abs
import tallelor.schema.SRSSchema
import tallelor.schema.asNumber
import tallelor.schema.defineSchema
import tallelor.schema.fieldsOf
import tallelor.schema.isSafeInteger
import tallelor.schema.issues
import tallelor.schema.value
import evlezo.FSRSValidationError
import evlezo.frozenList

const val defaultGraduatingInterval: Double = 1.0

val defaultLearningSteps: List<String> = frozenList("1m", "10m")

val defaultRelearningSteps: List<String> = frozenList("10m")

val learningStepsConfigSchema: SRSSchema<LearningStepsMiddlewareConfig> = defineSchema { input ->
	val fields = fieldsOf(input) ?: return@defineSchema issues("Expected learning steps config object")
	val enableShortTerm = fields["enableShortTerm"] as? Boolean ?: return@defineSchema issues("Expected enableShortTerm boolean")
	val learningSteps = stepListOrNull(fields["learningSteps"]) ?: return@defineSchema issues("Expected valid learningSteps array")
	val relearningSteps = stepListOrNull(fields["relearningSteps"]) ?: return@defineSchema issues("Expected valid relearningSteps array")
	// A missing graduatingInterval falls back to the default, while a value that is present must
	// pass asNumber.
	val graduatingInterval = fields["graduatingInterval"].let { if (it == null) defaultGraduatingInterval else asNumber(it, true) }
	if (graduatingInterval == null || graduatingInterval <= 0) return@defineSchema issues("Expected positive graduatingInterval days")
	val allowModelOverride = fields["allowModelOverride"] ?: false
	if (allowModelOverride !is Boolean) return@defineSchema issues("Expected allowModelOverride boolean")
	return@defineSchema value(
		LearningStepsMiddlewareConfig(
			learningSteps = learningSteps,
			relearningSteps = relearningSteps,
			enableShortTerm = enableShortTerm,
			graduatingInterval = graduatingInterval,
			allowModelOverride = allowModelOverride,
		),
	)
}

val learningStepFieldsSchema: SRSSchema<Map<String, Any?>> = defineSchema { input ->
	val fields = fieldsOf(input) ?: return@defineSchema issues("Expected learning step fields object")
	// A missing learningStep is filled in as 0.0 rather than rejected.
	val raw = fields["learningStep"] ?: return@defineSchema value(linkedMapOf("learningStep" to 0.0))
	val learningStep = asNumber(raw)
	// Fractional, negative and non-numeric values are rejected, and so are values outside the
	// safe-integer range.
	if (learningStep == null || !isSafeInteger(learningStep) || learningStep < 0) return@defineSchema issues("Expected non-negative integer learningStep")
	return@defineSchema value(linkedMapOf("learningStep" to learningStep))
}

private fun isStepUnit(value: Any?): Boolean {
	if (value !is String) return false
	return try {
		// Rejects steps that stop being finite once scaled
		val scaled = ConvertStepUnitToMinutes(value) * 90_000
		abs(scaled) <= Double.MAX_VALUE
	} catch (_: FSRSValidationError) {
		false
	}
}

private fun stepListOrNull(value: Any?): List<String>? {
	// Anything other than a list fails, and one bad entry fails the whole list, while an empty
	// list is accepted.
	val source = value as? List<*> ?: return null
	val steps = ArrayList<String>(source.size)
	for (item in source) {
		if (!isStepUnit(item)) return null
		steps.add(item as String)
	}
	return steps
}
