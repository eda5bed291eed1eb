/*
 * Describes a scheduler definition built from a model and a chrono, exposing both, its default
 * value and schema. create turns a config map into a working core, and use derives a definition
 * with extra middlewares.
 */
package tallelor.scheduler

import tallelor.chrono.Chrono
import tallelor.middleware.Middleware
import tallelor.model.Model
import tallelor.schema.MemoryState

interface CustomScheduler<C, S : MemoryState, Time> {
    val name: Any?
    val modelDef: Model<C, S>
    val chronoDef: Chrono<Time>
    val defaultValue: SchedulerDefaultValue<Time>
    val schema: SchedulerSchema
    fun create(config: Map<String, Any?>): SchedulerCore<C, S, Time>
    fun use(vararg middlewares: Middleware): CustomScheduler<C, S, Time>
}
