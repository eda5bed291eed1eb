/*
 * Holds one candidate's step schedule, positive step intervals in days, and per-grade override
 * flags.
 */
package evlezo.middlewares.learningsteps

import tallelor.primitives.Rating

public class ResolvedLearningSteps(
	public val steps: Map<Rating, LearningStepSchedule>,
	public val hasSteps: Boolean,
	public val stepIntervals: Map<Rating, Double>,
	public val overridesStep: MutableMap<Rating, Boolean>,
)
