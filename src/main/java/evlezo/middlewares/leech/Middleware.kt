/*
 * Counts lapses per card and suspends a card each time the count reaches a multiple of the leech
 * threshold. The default lapses value is carried over only on a Forget whose config explicitly
 * turns off clearing stats; otherwise it is zero. Both handlers run next() first and write lapses
 * only if nothing else has already set it.
 */
package evlezo.middlewares.leech

import kotlin.math.max
import tallelor.middleware.MiddlewareDefaultValueContext
import tallelor.middleware.MiddlewareDefaultValue
import tallelor.middleware.MiddlewareHandlers
import tallelor.middleware.MiddlewareSchema
import tallelor.middleware.Middleware
import tallelor.middleware.defineMiddleware
import tallelor.middleware.stats.getClearStatsOnForget
import tallelor.middleware.stats.getLapses
import tallelor.primitives.Rating
import tallelor.primitives.State
import tallelor.scheduler.getRating
import tallelor.scheduler.getState
import tallelor.schema.Symbol

val schedulerLeechMiddleware: Middleware = defineMiddleware(
    id = Symbol("ts-fsrs.leech"),
    affectedScheduleStatuses = listOf("suspended"),
    schema = MiddlewareSchema(configSchema = leechConfigSchema, cardSchema = leechCardFieldsSchema),
    defaultValue = MiddlewareDefaultValue({ ctx ->
        val lapses = if (ctx is MiddlewareDefaultValueContext.Forget && getClearStatsOnForget(ctx.config) == false) {
            getLapses(ctx.input)
        } else {
            0.0
        }
        linkedMapOf<String, Any?>("lapses" to lapses)
    }),
    handlers = MiddlewareHandlers(
        onAfterReviewed = { ctx, next ->
            next()
            val state = getState(ctx.input.card)
            val isLapse = state == State.Review && ctx.input.grade == Rating.Again
            if (ctx.result.card["lapses"] == null) {
                val currentLapses = getLapses(ctx.input.card)
                ctx.result.card["lapses"] = if (isLapse) currentLapses + 1 else currentLapses
            }
            val lapses = (ctx.result.card["lapses"] as Number).toDouble()
            val threshold = getLeechThreshold(ctx.config)
            if (isLapse && threshold > 0.0 && lapses.rem(threshold) == 0.0) {
                ctx.result.card["scheduleStatus"] = "suspended"
            }
        },
        onBeforeSkipReviewed = { ctx, next ->
            next()
            val shouldDecrease = getRating(ctx.input.revlog) == Rating.Again &&
                getState(ctx.input.revlog) == State.Review
            if (ctx.result.card["lapses"] == null) {
                // Reverses one lapse when the revlog records Again on a Review card, clamped so
                // that 0 stays 0.
                ctx.result.card["lapses"] = max(0.0, getLapses(ctx.input.card) - if (shouldDecrease) 1.0 else 0.0)
            }
        }
    )
)
