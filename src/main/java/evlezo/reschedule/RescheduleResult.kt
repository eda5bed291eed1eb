/*
 * Pairs a list of schedule results with a card held as a string-keyed map.
 */
package evlezo.reschedule

import tallelor.scheduler.ScheduleResult

data class RescheduleResult(
    val results: List<ScheduleResult>,
    val card: Map<String, Any?>,
)
