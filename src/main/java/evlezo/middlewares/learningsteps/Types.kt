/*
 * Typed getters over untyped config and field maps, each casting its stored entry and throwing if
 * the entry is missing or of another type. asLearningStepsConfig reads both step lists once, when
 * the view is created.
 */
package evlezo.middlewares.learningsteps

public val Map<String, Any?>.enableShortTerm: Boolean get() = this["enableShortTerm"] as Boolean

public val Map<String, Any?>.learningSteps: List<String> get() = this["learningSteps"] as List<String>

public val Map<String, Any?>.relearningSteps: List<String> get() = this["relearningSteps"] as List<String>

public val Map<String, Any?>.graduatingInterval: Double get() = this["graduatingInterval"] as Double

public val Map<String, Any?>.allowModelOverride: Boolean get() = this["allowModelOverride"] as Boolean

public val Map<String, Any?>.learningStep: Double get() = this["learningStep"] as Double

public fun Map<String, Any?>.asLearningStepsConfig(): LearningStepsConfig = object : LearningStepsConfig {
	override val learningSteps: List<String> = this@asLearningStepsConfig.learningSteps
	override val relearningSteps: List<String> = this@asLearningStepsConfig.relearningSteps
}
