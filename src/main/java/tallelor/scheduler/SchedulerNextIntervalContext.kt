package tallelor.scheduler

import tallelor.primitives.Rating

/**
 * Represents SchedulerNextIntervalContext.
 */
data class SchedulerNextIntervalContext(
    val card: Map<String, Any?>,
    val grade: Rating,
    val elapsedDays: Double,
)
