/*
 * Context for next-interval handlers. scheduledDays is the only var, so a handler can replace or
 * clear it.
 */
package tallelor.middleware

import tallelor.scheduler.SchedulerCore

/**
 * Open, with an open input, so ReviewMiddlewareContext can narrow the input type.
 */
open class NextIntervalMiddlewareContext(
    val instance: SchedulerCore<*, *, *>,
    val config: Map<String, Any>,
    open val input: NextIntervalInput,
    val elapsedDays: Double,
    var scheduledDays: Double?,
    val candidate: ReviewCandidateContext,
)
