/*
 * Caps the scheduled interval at the configured maximum after the rest of the chain has run,
 * reusing the monotonic interval config schema.
 */
package evlezo.middlewares.maximuminterval

import kotlin.math.min
import tallelor.middleware.Middleware
import tallelor.middleware.MiddlewareHandlers
import tallelor.middleware.MiddlewareSchema
import tallelor.middleware.defineMiddleware
import tallelor.schema.Symbol
import evlezo.middlewares.fuzzing.getMaximumInterval
import evlezo.middlewares.monotonicinterval.monotonicIntervalConfigSchema

val schedulerMaximumIntervalMiddleware: Middleware = defineMiddleware(
    id = Symbol("ts-fsrs.maximum-interval"),
    schema = MiddlewareSchema(configSchema = monotonicIntervalConfigSchema),
    handlers = MiddlewareHandlers(
        onAfterNextInterval = { ctx, next ->
            next()
            val scheduledDays = ctx.scheduledDays
            if (scheduledDays != null) {
                ctx.scheduledDays = min(scheduledDays, getMaximumInterval(ctx.config))
            }
        }
    )
)
