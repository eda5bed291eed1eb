/*
 * Builds a middleware that fuzzes intervals by wrapping the candidate's nextInterval with a draw
 * seeded by card id and repetition count. It also maintains cardId and reps on cards and revlogs.
 * The review and preview handlers wrap the interval before calling next, so later steps see the
 * fuzzed function. Afterwards, the preview and rollback handlers fill in cardId and reps when next
 * left them unset. An attachment marker ensures that each candidate is wrapped at most once.
 */
package evlezo.middlewares.fuzzing

import kotlin.math.floor
import tallelor.middleware.Middleware
import tallelor.middleware.MiddlewareDefaultValue
import tallelor.middleware.MiddlewareDefaultValueContext
import tallelor.middleware.MiddlewareHandlers
import tallelor.middleware.MiddlewareSchema
import tallelor.middleware.NextIntervalMiddlewareContext
import tallelor.middleware.defineMiddleware
import tallelor.middleware.stats.getClearStatsOnForget
import tallelor.middleware.stats.getReps
import tallelor.schema.Symbol
import evlezo.jsNumberToString
import evlezo.jsRound

/**
 * Set in a candidate's attachments after wrapping, so a repeated decorateInterval call returns
 * early.
 */
private val fuzzingDecoratorSymbol = Symbol("ts-fsrs.fuzzing.decorator")

val schedulerFuzzingMiddleware: Middleware = createSchedulerFuzzingMiddleware()

internal fun createSchedulerFuzzingMiddleware(
	options: SchedulerFuzzingMiddlewareOptions = SchedulerFuzzingMiddlewareOptions(),
): Middleware {
	val fuzzingRange = options.fuzzingRange
	val rng = options.rng

	return defineMiddleware(
		name = Symbol("ts-fsrs.fuzzing"),
		schema =
			MiddlewareSchema(
				config = fuzzingConfigSchema,
				cardInitInput = fuzzingCardInitInputSchema,
				cardFields = fuzzingCardFieldsSchema,
				revlogFields = fuzzingRevlogFieldsSchema,
			),
		defaultValue =
			MiddlewareDefaultValue(
				card = { ctx ->
					val isReset = ctx is MiddlewareDefaultValueContext.Forget

					linkedMapOf(
						"cardId" to
							if (isReset) {
								// On forget, the existing id is kept. Otherwise an id already in
								// the input is reused, or a new one is created.
								getCardId(ctx.input)
							} else {
								ctx.input["cardId"] ?: createCardId()
							},
						"reps" to
							if (isReset) {
								// Reps survive a forget only when clearing stats is explicitly
								// false. Otherwise they reset to zero.
								if (getClearStatsOnForget(ctx.config) == false) getReps(ctx.input) else 0.0
							} else {
								0.0
							},
					)
				},
			),
		handlers =
			MiddlewareHandlers(
				onReview = { ctx, next ->
					decorateInterval(fuzzingRange, rng, ctx, getReps(ctx.input.card) + 1)
					if (getEnableFuzz(ctx.config)) {
						ctx.scheduledDays = null
					}
					next()
				},
				onPreviewItem = { ctx, next ->
					val card = ctx.input.card

					if (!getEnableFuzz(ctx.config)) {
						next()
						ctx.result.card["cardId"] = getCardId(card)
						if (ctx.result.card["reps"] == null) {
							ctx.result.card["reps"] = getReps(card) + 1
						}
						ctx.result.revlog["cardId"] = getCardId(card)
					} else {
						// An existing result reps value wins; otherwise the card's reps plus one
						// is used. The same number seeds the fuzz and is written back below.
						val reps = (ctx.result.card["reps"] as? Number)?.toDouble() ?: (1 + getReps(card))

						decorateInterval(fuzzingRange, rng, ctx = ctx, reps = reps)
						// Decorating before next lets downstream scheduling use the fuzzed
						// interval.
						next()
						ctx.result.card["cardId"] = getCardId(card)
						if (ctx.result.card["reps"] == null) {
							ctx.result.card["reps"] = reps
						}
						ctx.result.revlog["cardId"] = getCardId(card)
					}
				},
				onRollbackApply = { ctx, next ->
					next()
					ctx.result.card["cardId"] = getCardId(ctx.input.revlog)
					if (ctx.result.card["reps"] == null) {
						// Rollback takes the id from the revlog and lowers reps by one, never
						// below zero.
						ctx.result.card["reps"] = maxOf(0.0, getReps(ctx.input.card) - 1)
					}
				},
			),
	)
}

// Wraps the candidate's interval function once, seeding the fuzz by card id and repetition count.
private fun decorateInterval(
	fuzzingRange: List<FuzzRange>,
	rng: (String) -> () -> Double,
	ctx: NextIntervalMiddlewareContext,
	reps: Double,
) {
	if (!getEnableFuzz(ctx.config)) {
		return
	}

	val card = ctx.input.card
	val candidate = ctx.candidate

	if (candidate.attachments[fuzzingDecoratorSymbol] != null) {
		return
	}

	val nextInterval = candidate.nextInterval
	// The seed joins the card id and reps, so the same card at the same repetition always draws
	// the same day.
	val seed = "${cardIdToString(getCardId(card))}${jsNumberToString(reps)}"

	// The previous nextInterval is captured, so the fuzz applies on top of its result.
	candidate.nextInterval = { memoryState, nextDesiredRetention ->
		val interval = nextInterval(memoryState, nextDesiredRetention)

		if (interval < 2.5) {
			// Intervals under 2.5 days are not fuzzed, only rounded unless fractional days are
			// enabled.
			if (getFractionalDays(ctx.config)) interval else jsRound(interval)
		} else {
			val fuzzInterval =
				getFuzzRange(
					interval = interval,
					elapsedDays = ctx.elapsedDays,
					maximumInterval = getMaximumInterval(ctx.config),
					fuzzRanges = fuzzingRange,
				)

			val minInterval = fuzzInterval.minInterval
			val maxInterval = fuzzInterval.maxInterval

			// A fresh generator from the fixed seed makes repeated calls return the same day.
			floor(rng(seed)().times(maxInterval - minInterval + 1).plus(minInterval))
		}
	}

	candidate.attachments[fuzzingDecoratorSymbol] = true
}
