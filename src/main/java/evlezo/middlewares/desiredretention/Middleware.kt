/*
 * Before the next interval is computed, copies each grade's retention from the validated config
 * into the candidate, unless the input already carries a desiredRetention. The chain always
 * continues through next().
 */
package evlezo.middlewares.desiredretention

import tallelor.middleware.Middleware
import tallelor.middleware.MiddlewareHandlers
import tallelor.middleware.MiddlewareSchema
import tallelor.middleware.defineMiddleware
import tallelor.primitives.grades
import tallelor.schema.Symbol

private val retentionInjectedSymbol = Symbol("ts-fsrs.desired-retention.injected")

val schedulerDesiredRetentionMiddleware: Middleware = defineMiddleware(
    id = Symbol("ts-fsrs.desired-retention"),
    schema = MiddlewareSchema(desiredRetentionConfigSchema),
    handlers = MiddlewareHandlers(
        beforeNextInterval = { ctx, next ->
            val candidate = ctx.candidate
            if (ctx.input.desiredRetention == null && candidate.attachments[retentionInjectedSymbol] == null) {
                grades.forEach { grade ->
                    candidate.desiredRetention[grade] = ctx.config.desiredRetention.getValue(grade)
                }
                candidate.attachments[retentionInjectedSymbol] = true
            }
            next()
        },
    ),
)
