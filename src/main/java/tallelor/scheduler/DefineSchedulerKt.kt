/*
 * Creates scheduler definitions as anonymous objects closing over a model, a chrono and a
 * middleware list. The default value and schema are built on first access and cached per object.
 * create passes them with the config to a new BaseScheduler on every call. use never changes an
 * object: it builds a new definition whose own caches start empty.
 */
@file:JvmName("DefineSchedulerKt")

package tallelor.scheduler

import tallelor.chrono.Chrono
import tallelor.middleware.Middleware
import tallelor.model.Model
import tallelor.schema.MemoryState

fun <C, S : MemoryState, Time> defineScheduler(model: Model<C, S>, chrono: Chrono<Time>): CustomScheduler<C, S, Time> =
    build(model, chrono, emptyList())

private fun <C, S : MemoryState, Time> build(
    model: Model<C, S>,
    chrono: Chrono<Time>,
    middlewares: List<Middleware>,
): CustomScheduler<C, S, Time> {
    return object : CustomScheduler<C, S, Time> {
        override val name: Any? = model.name
        override val modelDef: Model<C, S> = model
        override val chronoDef: Chrono<Time> = chrono
        /**
         * Kotlin's lazy is synchronized by default, so concurrent first reads build the value
         * once.
         */
        private val lazyDefaultValue = lazy {
            createSchedulerDefaultValue(model, chrono, middlewares)
        }

        override val defaultValue: SchedulerDefaultValue<Time>
            get() = lazyDefaultValue.value

        private val lazySchema = lazy {
            createSchedulerSchema(model, chrono, middlewares)
        }

        override val schema: SchedulerSchema
            get() = lazySchema.value

        /**
         * Reading schema and defaultValue here forces both lazy values on the first call.
         */
        override fun create(config: Map<String, Any?>): SchedulerCore<C, S, Time> =
            BaseScheduler(model, chrono, schema, defaultValue, middlewares, config)

        override fun use(vararg added: Middleware): CustomScheduler<C, S, Time> =
            if (added.isEmpty()) this else build(model, chrono, middlewares + added)
    }
}
