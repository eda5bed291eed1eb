/*
 * Makes the interval for each rating longer than the intervals the lower ratings would get. After
 * the rest of the chain sets scheduledDays, the handler recomputes candidate intervals for every
 * lower rating from the same candidate state. It passes them, ending with the chosen interval, to
 * calculateScheduleDay. Manual grades keep the interval unchanged.
 */
package evlezo.middlewares.monotonicinterval

import tallelor.middleware.Middleware
import tallelor.middleware.MiddlewareHandlers
import tallelor.middleware.MiddlewareSchema
import tallelor.middleware.defineMiddleware
import tallelor.primitives.Rating
import tallelor.schema.Symbol
import tallelor.schema.desiredRetentionSchema
import tallelor.schema.parse
import evlezo.middlewares.fuzzing.getMaximumInterval

val schedulerMonotonicIntervalMiddleware: Middleware = defineMiddleware(
    id = Symbol("ts-fsrs.monotonic-interval"),
    schema = MiddlewareSchema(configSchema = monotonicIntervalConfigSchema),
    handlers = MiddlewareHandlers(
        onAfterNextInterval = { ctx, next ->
            val grade = ctx.input.grade

            fun calculateCandidateDay(rating: Rating): Double {
                val step = ctx.candidate.step(rating)
                return ctx.candidate.nextInterval(
                    step,
                    parse(desiredRetentionSchema, ctx.candidate.desiredRetention[rating])
                ).toDouble()
            }

            fun calculatedScheduleDay(candidates: List<Double>): Double =
                calculateScheduleDay(candidates, getMaximumInterval(ctx.config))

            next()

            val scheduledDays = checkNotNull(ctx.scheduledDays) {
                "Expected scheduledDays after review middleware"
            }

            ctx.scheduledDays = when (grade) {
                Rating.Manual -> scheduledDays
                Rating.Again -> calculatedScheduleDay(listOf(scheduledDays))
                Rating.Hard -> calculatedScheduleDay(
                    listOf(calculateCandidateDay(Rating.Again), scheduledDays)
                )
                // For example, Again 0.007, Hard 3 and Good 3 yield 4, so Good lands a day beyond
                // Hard.
                Rating.Good -> calculatedScheduleDay(
                    listOf(
                        calculateCandidateDay(Rating.Again),
                        calculateCandidateDay(Rating.Hard),
                        scheduledDays
                    )
                )
                Rating.Easy -> calculatedScheduleDay(
                    listOf(
                        calculateCandidateDay(Rating.Again),
                        calculateCandidateDay(Rating.Hard),
                        calculateCandidateDay(Rating.Good),
                        scheduledDays
                    )
                )
            }
        }
    )
)
