/*
 * Sets the scheduledDays field on the card and revlog results after the inner handlers run. On
 * review, the card gets the new interval and the revlog gets the card's prior interval. On
 * rollback, the card's value is restored from the revlog.
 */
package evlezo.middlewares.scheduleddays

import kotlin.math.floor
import kotlin.math.max
import tallelor.middleware.MiddlewareDefaultValue
import tallelor.middleware.MiddlewareHandlers
import tallelor.middleware.MiddlewareSchema
import tallelor.middleware.defineMiddleware
import tallelor.schema.Symbol
import tallelor.schema.fractionalDaysConfigSchema
import evlezo.middlewares.fuzzing.fractionalDays

/**
 * Both handlers call next() before writing, so their values replace any scheduledDays left by
 * inner handlers. For example, a computed interval of 3.7 is stored as 3.0 when fractionalDays is
 * off, and a negative interval is stored as 0.0.
 */
val schedulerScheduledDaysMiddleware = defineMiddleware(
    Symbol("ts-fsrs.scheduled-days"),
    schema = MiddlewareSchema(
        fractionalDaysConfigSchema,
        card = scheduledDaysFieldsSchema,
        revlog = scheduledDaysFieldsSchema,
    ),
    defaultValue = MiddlewareDefaultValue({ linkedMapOf("scheduledDays" to 0.0) }),
    handlers = MiddlewareHandlers(
        review = { ctx, next ->
            // The revlog keeps the interval the card had before this review.
            val day = ctx.input.card.scheduledDays
            next()
            val scheduled_days = max(0.0, ctx.scheduledDays ?: 0.0)
            ctx.result.card["scheduledDays"] = if (ctx.config.fractionalDays) scheduled_days
                else floor(scheduled_days)
            ctx.result.revlog["scheduledDays"] = day
        },
        rollback = { ctx, next ->
            next()
            ctx.result.card["scheduledDays"] = ctx.input.revlog.scheduledDays
        }
    )
)
