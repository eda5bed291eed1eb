package fsrs.strategies

import fsrs.FSRSParameters
import fsrs.FSRSValidationError
import fsrs.Rating
import fsrs.State
import kotlin.math.roundToInt

/**
 * Minutes until the next step, and the step index the card moves to.
 */
data class LearningStepInfo(
    val scheduled_minutes: Int,
    val next_step: Int,
)

// "1m", "2h", "3d" in minutes.
private fun stepToMinutes(step: String): Int {
    val value = step.dropLast(1).toIntOrNull()
    if (value == null || value < 0) throw FSRSValidationError("Invalid step value: $step")
    return when (step.last()) {
        'm' -> value
        'h' -> value * 60
        'd' -> value * 1440
        else -> throw FSRSValidationError("Invalid step unit: $step, expected m/h/d")
    }
}

/**
 * Steps of a New or Learning card come from learning_steps, of a Review or Relearning card from
 * relearning_steps. Again goes back to the first step, Hard repeats the current one (halfway to
 * the next, or 1.5 times a single step), Good moves on; a grade left out (Easy, or Good past the
 * last step) gets its FSRS interval.
 */
val basicLearningStepsStrategy: (FSRSParameters, State, Int) -> Map<Rating, LearningStepInfo> =
    { params, state, curStep ->
        val steps = if (state == State.Relearning || state == State.Review) {
            params.relearning_steps
        } else {
            params.learning_steps
        }
        val result = mutableMapOf<Rating, LearningStepInfo>()
        if (steps.isNotEmpty() && curStep < steps.size) {
            val first = stepToMinutes(steps[0])
            if (state == State.Review) {
                result[Rating.Again] = LearningStepInfo(stepToMinutes(steps[maxOf(0, curStep)]), 0)
            } else {
                result[Rating.Again] = LearningStepInfo(first, 0)
                val hard = if (steps.size == 1) {
                    (first * 1.5).roundToInt()
                } else {
                    ((first + stepToMinutes(steps[1])) / 2.0).roundToInt()
                }
                result[Rating.Hard] = LearningStepInfo(hard, curStep)
                steps.getOrNull(curStep + 1)?.let { nextStep ->
                    val minutes = stepToMinutes(nextStep)
                    if (minutes > 0) result[Rating.Good] = LearningStepInfo(minutes, curStep + 1)
                }
            }
        }
        result
    }
