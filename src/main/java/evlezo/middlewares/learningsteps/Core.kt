/*
 * Turns a learning-step configuration, a card state and a current step into per-rating schedules
 * in minutes. calculateLearningSteps picks relearningSteps for Relearning and Review and
 * learningSteps otherwise. It then converts step strings with ConvertStepUnitToMinutes, which
 * parses a number followed by m, h or d. Any step string that gets converted and is invalid throws
 * FSRSValidationError, while unconverted steps are never checked.
 */
package evlezo.middlewares.learningsteps

import kotlin.math.floor
import kotlin.math.max
import tallelor.primitives.Rating
import tallelor.primitives.State
import evlezo.FSRSValidationError

val calculateLearningSteps: (
    config: LearningStepsConfig,
    state: State,
    currentStep: Double
) -> Map<Rating, LearningStepSchedule> = { config, state, currentStep ->
    val steps = when (state) {
        State.Relearning, State.Review -> config.relearningSteps
        else -> config.learningSteps
    }

    when {
        // With no steps, or with currentStep at or past the last index, the result is an empty
        // map.
        steps.isEmpty() || currentStep >= steps.size -> emptyMap()
        else -> {
            // A negative currentStep reads index 0, and a fractional one is truncated, so 1.7
            // reads steps[1].
            val stepIndex = max(0.0, currentStep).toInt()
            val step = steps[stepIndex]

            // In Review only Again is scheduled, using the current relearning step and resetting
            // nextStep to 0.
            if (state == State.Review) {
                mapOf(
                    Rating.Again to LearningStepSchedule(
                        scheduledMinutes = ConvertStepUnitToMinutes(step),
                        nextStep = 0.0
                    )
                )
            } else {
                // Again always restarts at the first step, whatever currentStep is.
                val againMinutes = ConvertStepUnitToMinutes(steps[0])
                val nextStepMinutes = steps.takeIf { it.size > 1 }?.get(1)?.let(::ConvertStepUnitToMinutes)
                // Hard averages the first two steps, or takes 1.5 times the first when only one
                // exists; steps 1m and 10m give 5.5, and a single 10m gives 15.
                val hardMinutes = nextStepMinutes?.let { (againMinutes + it) / 2 } ?: (againMinutes * 1.5)

                buildMap {
                    put(
                        Rating.Again,
                        LearningStepSchedule(
                            scheduledMinutes = againMinutes,
                            nextStep = 0.0
                        )
                    )
                    // Hard keeps the raw currentStep, not the clamped index.
                    put(
                        Rating.Hard,
                        LearningStepSchedule(
                            scheduledMinutes = hardMinutes,
                            nextStep = currentStep
                        )
                    )

                    // Good is added only when currentStep + 1 is a whole index inside the list
                    // naming a non-empty step; currentStep 1.5 gives 2.5, so there is no Good.
                    val nextStep = currentStep + 1
                    (if (nextStep >= 0 && nextStep < steps.size && nextStep == floor(nextStep)) steps[nextStep.toInt()] else null)
                        ?.takeIf(String::isNotEmpty)
                        ?.let { goodStep ->
                            val scheduledMinutes = if (currentStep == 0.0 && nextStepMinutes != null) {
                                // From step 0, goodStep is steps[1], so its already converted
                                // minutes are reused.
                                nextStepMinutes
                            } else {
                                ConvertStepUnitToMinutes(goodStep)
                            }
                            // A step of zero length, such as 0m, leaves Good out of the map.
                            if (scheduledMinutes > 0) {
                                put(
                                    Rating.Good,
                                    LearningStepSchedule(
                                        scheduledMinutes = scheduledMinutes,
                                        nextStep = nextStep
                                    )
                                )
                            }
                        }
                }
            }
        }
    }
}

/**
 * Expects a number followed by one unit letter; "1.5h" gives 90 and "2d" gives 2880.
 */
fun ConvertStepUnitToMinutes(step: String): Double {
    if (step.length < 2) throw FSRSValidationError("Invalid step value: $step")

    val unit = step.last()
    val valueText = step.substring(0, step.length - 1)
    // Signs and spaces are refused, so "-5m" and "1 m" fail while ".5m" and "5.m" pass.
    if (!DECIMAL_PATTERN.matches(valueText)) throw FSRSValidationError("Invalid step value: $step")

    val value = valueText.jsNumber()
    // An exponent too large, as in 1e999m, parses to infinity and is rejected.
    if (!value.isFinite()) throw FSRSValidationError("Invalid step value: $step")

    val minutes = when (unit) {
        'm' -> value
        'h' -> value * 60.0
        'd' -> value * 1440.0
        else -> throw FSRSValidationError("Invalid step unit: $step, expected m/h/d")
    }

    // Also rejects values that become infinite after unit scaling or after a further
    // multiplication by 60.
    if (!minutes.isFinite() || !(60 * minutes).isFinite()) {
        throw FSRSValidationError("Invalid step value: $step")
    }

    return minutes
}

// Pads forms like ".5" and "5." with a zero so they parse as JavaScript numbers do.
private fun String.jsNumber(): Double {
    // The exponent is split off first so that only the mantissa is padded; "5.e3" becomes "5.0e3".
    val exponentIndex = indexOfFirst { it == 'e' || it == 'E' }
    val mantissa = if (exponentIndex >= 0) substring(0, exponentIndex) else this
    val exponent = if (exponentIndex >= 0) substring(exponentIndex) else ""
    val normalizedMantissa = buildString {
        if (mantissa.startsWith(".")) append('0')
        append(mantissa)
        if (mantissa.endsWith(".")) append('0')
    }
    return "$normalizedMantissa$exponent".toDouble()
}

/**
 * At least one digit must appear before or after the point, so a lone "." fails.
 */
private val DECIMAL_PATTERN = Regex("^(?:\\d+(?:\\.\\d*)?|\\.\\d+)(?:[eE][+-]?\\d+)?$")
