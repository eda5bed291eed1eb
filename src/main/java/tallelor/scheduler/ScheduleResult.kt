/*
 * Bundles a card map and a revlog map, both keyed by string.
 */
package tallelor.scheduler

data class ScheduleResult(
    val card: Map<String, Any?>,
    val revlog: Map<String, Any?>,
)
