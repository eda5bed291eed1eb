/*
 * Defines a scheduler middleware that keeps per-card reps and lapses counters, validated by the
 * stats config and fields schemas. Its default value seeds the counters when a card is created or
 * forgotten. The review handler lets the next handler run first and then overwrites the counters
 * on the result card. The rollback handler also runs next first, then undoes that increment using
 * the revlog being rolled back.
 */
package tallelor.middleware.stats

import kotlin.math.max
import tallelor.middleware.Middleware
import tallelor.middleware.MiddlewareDefaultValue
import tallelor.middleware.MiddlewareDefaultValueContext
import tallelor.middleware.MiddlewareHandlers
import tallelor.middleware.MiddlewareSchema
import tallelor.middleware.defineMiddleware
import tallelor.primitives.Rating
import tallelor.primitives.State
import tallelor.scheduler.rating
import tallelor.scheduler.state
import tallelor.schema.Symbol

/**
 * A lapse counts only for an Again grade on a card that was in Review before the step. For
 * example, reps 4 and lapses 1 graded Again from Review become reps 5 and lapses 2. Rolling back
 * that revlog gives 4 and 1, and neither counter is taken below zero.
 */
val schedulerStatsMiddleware: Middleware = defineMiddleware(
    name = Symbol("srs-kit.stats"),
    schema = MiddlewareSchema(config = statsConfigSchema, card = statsFieldsSchema),
    // Forgetting keeps the existing counters only when the config explicitly disables clearing.
    defaultValue = MiddlewareDefaultValue({ context ->
        if (context is MiddlewareDefaultValueContext.Forget && context.config.clearStatsOnForget == false) {
            // A null clearStatsOnForget fails this check, so it takes the reset branch.
            linkedMapOf("reps" to context.input.reps, "lapses" to context.input.lapses)
        } else {
            // Every other context, including a Forget with clearing on, starts both counters at
            // zero.
            linkedMapOf("reps" to 0.0, "lapses" to 0.0)
        }
    }),
    handlers = MiddlewareHandlers(
        review = { context, next ->
            next()
            val previousState = context.input.card.state
            val previousLapses = context.input.card.lapses
            val lapsed = context.input.grade == Rating.Again && previousState == State.Review
            context.result.card["reps"] = context.input.card.reps + 1.0
            context.result.card["lapses"] = if (lapsed) previousLapses + 1.0 else previousLapses
        },
        rollback = { context, next ->
            next()
            val reviewedState = context.result.card
            val revlog = context.input.revlog
            val lapsed = revlog.rating == Rating.Again && revlog.state == State.Review
            reviewedState["reps"] = max(0.0, context.input.card.reps - 1.0)
            reviewedState["lapses"] = max(0.0, context.input.card.lapses - if (lapsed) 1.0 else 0.0)
        }
    )
)
