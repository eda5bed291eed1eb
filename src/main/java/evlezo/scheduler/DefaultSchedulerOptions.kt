/*
 * Declares the inputs that defaultSchedulerConfig turns into a scheduler config.
 */
package evlezo.scheduler

import evlezo.middlewares.learningsteps.defaultLearningSteps
import evlezo.middlewares.learningsteps.defaultRelearningSteps

/**
 * Unset weights are passed as null to the preset's migration function. The version defaults to
 * FSRS7, so FSRS7-only behaviour applies unless another version is chosen.
 */
class DefaultSchedulerOptions(
    val weights: List<Double>? = null,
    val enableShortTerm: Boolean = true,
    val desiredRetention: Double = 0.9,
    val learningSteps: List<String> = defaultLearningSteps,
    val relearningSteps: List<String> = defaultRelearningSteps,
    val graduatingInterval: Double? = null,
    val allowModelOverride: Boolean? = null,
    val enableFuzz: Boolean = false,
    val maximumInterval: Double = 36500.0,
    val clearStatsOnForget: Boolean? = null,
    val version: DefaultSchedulerVersion = DefaultSchedulerVersion.FSRS7,
)
