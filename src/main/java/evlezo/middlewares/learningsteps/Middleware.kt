/*
 * Adds learning and relearning steps to a scheduling middleware pipeline. The interval hook and
 * the card-building hook both resolve the steps for the current card once per candidate and cache
 * the result on it. Resolving also wraps the candidate's nextInterval, so that per grade a
 * configured step interval replaces or bounds the model interval. After the downstream handlers
 * run, the interval hook may write the step interval into scheduledDays, and the card hook decides
 * whether the card stays in (re)learning and which step it moves to. Applying a review copies the
 * revlog's learningStep back onto the card.
 */
package evlezo.middlewares.learningsteps

import kotlin.math.max
import tallelor.middleware.Middleware
import tallelor.middleware.MiddlewareDefaultValue
import tallelor.middleware.MiddlewareHandlers
import tallelor.middleware.MiddlewareSchema
import tallelor.middleware.NextIntervalMiddlewareContext
import tallelor.middleware.defineMiddleware
import tallelor.primitives.Rating
import tallelor.primitives.State
import tallelor.primitives.grades
import tallelor.scheduler.getState
import tallelor.schema.Symbol
import evlezo.jsRound

val schedulerLearningStepsMiddleware: Middleware = defineMiddleware(
	main = Symbol("ts-fsrs.learning-steps"),
	schema = MiddlewareSchema(configSchema = learningStepsConfigSchema, cardFieldsSchema = learningStepFieldsSchema, reviewFieldsSchema = learningStepFieldsSchema),
	defaultValue = MiddlewareDefaultValue({
		// New cards and reviews start at step 0.
		linkedMapOf("learningStep" to 0.0)
	}),
	handlers = MiddlewareHandlers(
		getNextIntervalWrap = { ctx, next -> scheduleLearningSteps(ctx, next) },
		getSchedulingCards = review@{ ctx, next ->
			val learningStepsConfig = ctx.config
			// Resolving before next() puts the wrapped nextInterval on the candidate before the
			// downstream handlers compute intervals.
			val resolved = if (learningStepsConfig.enableShortTerm) resolveLearningSteps(ctx) else null
			next()
			val card = ctx.input.card
			val rating = ctx.input.grade
			val graduatingInterval = learningStepsConfig.graduatingInterval
			val scheduledDays = ctx.scheduledDays
			val nextIntervalDays = resolved?.stepIntervals?.get(rating)
			// A step schedule is only used for a grade that also has a positive step interval.
			val matched = if (nextIntervalDays != null) resolved?.steps?.get(rating) else null
			// The revlog keeps the step the card was on, and the card goes back to step 0 unless
			// the branch below keeps it in a step.
			ctx.result.revlog["learningStep"] = card.learningStep
			ctx.result.card["learningStep"] = 0.0
			// Stay in (re)learning when Again overrode its step or the interval is still below graduation
			if ((rating != Rating.Again || resolved?.overridesStep?.get(rating) != true) && (scheduledDays == null || !(scheduledDays < graduatingInterval))) {
				return@review
			}
			ctx.result.card["state"] = nextLearningState(getState(card))
			ctx.result.card["scheduleStatus"] = "learning"
			// The next step is clamped at 0, so a negative nextStep from the schedule never
			// reaches the card.
			if (matched != null) ctx.result.card["learningStep"] = maxOf(0.0, matched.nextStep)
		},
		applyResults = { ctx, next ->
			next()
			ctx.result.card["learningStep"] = ctx.input.revlog.learningStep
		},
	),
)

/**
 * When short-term scheduling is off, it returns null and leaves scheduledDays as the downstream
 * handlers set it.
 */
private fun scheduleLearningSteps(ctx: NextIntervalMiddlewareContext, next: () -> Unit): ResolvedLearningSteps? {
	if (!ctx.config.enableShortTerm) {
		next()
		return null
	}
	val resolved = resolveLearningSteps(ctx)
	next()
	val rating = ctx.input.grade
	val interval = resolved.stepIntervals[rating]
	// The step interval replaces scheduledDays only when the wrapped nextInterval returned exactly
	// that step interval for this grade.
	if (interval != null && resolved.overridesStep[rating] != true) ctx.scheduledDays = interval
	return resolved
}

private fun resolveLearningSteps(ctx: NextIntervalMiddlewareContext): ResolvedLearningSteps {
	val candidate = ctx.candidate
	// The result is cached per candidate, so both handlers share one resolution and nextInterval
	// is wrapped only once.
	val existing = candidate.attachments[resolvedStepsSymbol] as ResolvedLearningSteps?
	if (existing != null) return existing

	val card = ctx.input.card
	val config = ctx.config
	// Review and Relearning cards use the relearning steps, and every other state uses the
	// learning steps.
	val steps = if (getState(card) == State.Relearning || getState(card) == State.Review) config.relearningSteps else config.learningSteps
	val schedule = calculateLearningSteps(config.asLearningStepsConfig(), getState(card), card.learningStep)
	val intervals = buildMap {
		for (rating in grades) {
			val info = schedule[rating] ?: continue
			// Minutes are rounded to whole seconds: for example, 10.0004 min becomes 600.024 s,
			// then 600 s, then 10 min, then 10/1440 ≈ 0.00694 days. A grade that comes to zero or
			// negative minutes gets no step interval.
			val minutes = jsRound(max(0.0, info.scheduledMinutes) * SECONDS_PER_MINUTE) / SECONDS_PER_MINUTE
			if (minutes > 0) put(rating, minutes / MINUTES_PER_DAY)
		}
	}
	val resolved = ResolvedLearningSteps(schedule, steps.isNotEmpty(), intervals, linkedMapOf())
	candidate.attachments[resolvedStepsSymbol] = resolved
	val nextInterval = candidate.nextInterval
	// A memory state that matches no grade falls through to the original nextInterval.
	candidate.nextInterval = { memoryState, elapsed ->
		val rating = candidate.findGrade(memoryState)
		if (rating == null) nextInterval(memoryState, elapsed)
		else getLearningStepInterval(resolved, rating, config) { nextInterval(memoryState, elapsed) }.also {
			val stepInterval = resolved.stepIntervals[rating]
			// This records whether the returned interval differs from the configured step.
			// scheduleLearningSteps and the card hook read this flag to choose between the step
			// interval and the model interval.
			resolved.overridesStep[rating] = stepInterval != null && it != stepInterval
		}
	}
	return resolved
}

private fun getLearningStepInterval(
	resolved: ResolvedLearningSteps,
	rating: Rating,
	config: Map<String, Any?>,
	modelInterval: () -> Double,
): Double {
	val allowModelOverride = config.allowModelOverride
	val graduatingInterval = config.graduatingInterval
	val configuredInterval = resolved.stepIntervals[rating]
	// For example, take Again with a 10m step (≈0.00694 days), a model interval of 3 days,
	// graduation at 1 day and override allowed. This gives max(0.00694, min(3, 1)) = 1 day, which
	// is flagged as an override.
	return when (rating) {
		Rating.Again -> {
			when {
				configuredInterval == null -> modelInterval()
				allowModelOverride -> maxOf(configuredInterval, minOf(modelInterval(), graduatingInterval))
				else -> configuredInterval
			}
		}
		else -> {
			when {
				// Without a step for this grade, a card whose state has steps graduates at no less
				// than graduatingInterval.
				configuredInterval == null -> if (resolved.hasSteps) maxOf(modelInterval(), graduatingInterval) else modelInterval()
				allowModelOverride -> maxOf(configuredInterval, modelInterval())
				else -> configuredInterval
			}
		}
	}
}

private fun nextLearningState(state: State): State = when (state) {
	State.New -> State.Learning
	State.Review -> State.Relearning
	else -> state
}

private const val MINUTES_PER_DAY = 1440.0

private const val SECONDS_PER_MINUTE = 60.0

/**
 * This key stores the cached ResolvedLearningSteps in the candidate's attachments.
 */
private val resolvedStepsSymbol = Symbol("ts-fsrs.learning-steps.resolved")
