/*
 * Builds the function that produces a fresh card's field map for a config and a time. The chrono
 * and middleware card defaults are looked up once, here. The returned function then builds a new
 * map on each call, so callers never share one.
 */
@file:JvmName("DefaultValueKt")

package tallelor.scheduler

import tallelor.chrono.Chrono
import tallelor.chrono.ChronoCardDefaultCtx
import tallelor.middleware.Middleware
import tallelor.model.Model
import tallelor.primitives.State
import tallelor.schema.MemoryState
import tallelor.schema.assignEnumerableDataFields

fun <C, S : MemoryState, Time> createSchedulerDefaultValue(
    model: Model<C, S>,
    chrono: Chrono<Time>,
    middlewares: List<Middleware>,
): SchedulerDefaultValue<Time> {
    // A chrono without a card default is skipped, leaving only model, base and middleware fields.
    val card = chrono.defaultValue.card
    // Middlewares with no card default are dropped, and the list order is kept.
    val middlewareCard = middlewares.mapNotNull { it.defaultValue?.card }

    return SchedulerDefaultValue { input, now ->
        // Later sources override fields set by earlier ones: memory state, base fields, chrono, then middlewares.
        LinkedHashMap<String, Any?>().apply {
            assignEnumerableDataFields(this, model.defaultValue.memoryState(input.config))
            put("state", State.New)
            put("scheduleStatus", "new")
            // The chrono default gets the config and the same now, with null as its third
            // argument.
            card?.let { assignEnumerableDataFields(this, it(ChronoCardDefaultCtx(input.config, now, null))) }
            middlewareCard.forEach { assignEnumerableDataFields(this, it(input)) }
        }
    }
}
