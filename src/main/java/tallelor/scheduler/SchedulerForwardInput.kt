package tallelor.scheduler

/**
 * Represents SchedulerForwardInput.
 */
data class SchedulerForwardInput<Time>(
    val history: List<ForwardItem<Time>>,
    val initialCard: Map<String, Any?>? = null,
)
