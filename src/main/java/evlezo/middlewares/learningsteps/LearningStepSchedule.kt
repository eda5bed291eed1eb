/*
 * Pairs a delay in minutes with the step to move to.
 */
package evlezo.middlewares.learningsteps

data class LearningStepSchedule(
    val scheduledMinutes: Double,
    val nextStep: Double
)
