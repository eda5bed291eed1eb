/*
 * Declares a configured scheduler that works on cards held as string-keyed maps. It exposes the
 * definition, the config, and the chrono and model cores it was built from. Several calls take an
 * optional time that defaults to null, and preview returns a lazy iterable rather than a list.
 */
package tallelor.scheduler

import tallelor.chrono.ChronoCore
import tallelor.model.ModelCore
import tallelor.primitives.Rating
import tallelor.schema.LazyIterable
import tallelor.schema.MemoryState

interface SchedulerCore<C, S : MemoryState, Time> {
    val config: Map<String, Any?>
    val definition: SchedulerDefinition<C, S, Time>
    val chrono: ChronoCore<Time>
    val model: ModelCore<C, S>
    fun newCard(options: Map<String, Any?> = emptyMap()): Map<String, Any?>
    fun review(card: Map<String, Any?>, grade: Rating, now: Time? = null): ScheduleResult
    fun forward(input: SchedulerForwardInput<Time>): List<ScheduleResult>
    fun preview(card: Map<String, Any?>, now: Time? = null): LazyIterable<PreviewItem>
    fun forget(card: Map<String, Any?>, now: Time? = null): Map<String, Any?>
    fun rollback(card: Map<String, Any?>, revlog: Map<String, Any?>): Map<String, Any?>
    fun nextInterval(memoryState: S, desiredRetention: Double, context: SchedulerNextIntervalContext): Double
}
