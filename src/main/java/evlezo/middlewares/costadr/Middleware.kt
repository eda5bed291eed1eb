/*
 * Middleware that, before passing control on, fills the candidate's desired retention for each
 * grade up to the input grade using the cost-ADR policy.
 */
package evlezo.middlewares.costadr

import tallelor.middleware.MiddlewareHandlers
import tallelor.middleware.MiddlewareSchema
import tallelor.middleware.defineMiddleware
import tallelor.primitives.grades
import tallelor.schema.Symbol
import tallelor.schema.parse
import evlezo.kit.FSRSMemoryStateSchema

private val costAdrRetentionsSymbol = Symbol("ts-fsrs.cost-adr.retentions")

val schedulerCostAdrMiddleware =
    defineMiddleware(
        symbol = Symbol("ts-fsrs.cost-adr"),
        schema = MiddlewareSchema(costAdrConfigSchema),
        handlers = MiddlewareHandlers({ ctx, next ->
            val policy = ctx.config.costAdrPolicy
            val costWeight = ctx.config.goalCostWeight
            // The stored map is the candidate's own desired retention map, updated in place.
            val store = (ctx.candidate.attachments.getOrPut(costAdrRetentionsSymbol) {
                CostAdrRetentions(
                    ctx.candidate.desiredRetention,
                    0,
                )
            }) as CostAdrRetentions
            for (r in grades) {
                if (r.value > ctx.input.grade.value) break
                // Grades already done on an earlier pass are skipped, so repeat calls only
                // evaluate newly reached grades.
                if (r.value <= store.lastGrade) continue
                // The candidate's step for this grade is parsed as an FSRS memory state before
                // evaluation.
                val s = parse(FSRSMemoryStateSchema, ctx.candidate.step(r))
                store.retentions[r] = evaluateCostAdrRetention(policy, s, costWeight)
                store.lastGrade = r.value
            }
            next()
        }),
    )
