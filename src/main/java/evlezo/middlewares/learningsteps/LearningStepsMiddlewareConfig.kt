/*
 * Carries the learning-steps middleware settings, serving the step lists through
 * LearningStepsConfig and exposing all five properties as a field map through HasFields.
 */
package evlezo.middlewares.learningsteps

import tallelor.schema.HasFields

data class LearningStepsMiddlewareConfig(
    override val learningSteps: List<String>,
    override val relearningSteps: List<String>,
    val enableShortTerm: Boolean,
    val graduatingInterval: Double,
    val allowModelOverride: Boolean
) : LearningStepsConfig, HasFields {
    /**
     * Each constructor property appears under a key equal to its name.
     */
    override fun toFields(): Map<String, Any?> = mapOf(
        "enableShortTerm" to enableShortTerm,
        "learningSteps" to learningSteps,
        "relearningSteps" to relearningSteps,
        "graduatingInterval" to graduatingInterval,
        "allowModelOverride" to allowModelOverride
    )
}
