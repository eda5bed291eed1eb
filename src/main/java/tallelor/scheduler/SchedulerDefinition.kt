package tallelor.scheduler

import tallelor.chrono.Chrono
import tallelor.model.Model
import tallelor.schema.MemoryState

/**
 * Composed scheduler definition from model + chrono.
 */
class SchedulerDefinition<C, S : MemoryState, Time>(
    val model: Model<C, S>,
    val chrono: Chrono<Time>,
)
