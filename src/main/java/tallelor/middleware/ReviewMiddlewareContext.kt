/*
 * Context for review handlers. It forwards the shared fields to NextIntervalMiddlewareContext,
 * narrows input to ReviewInput, and adds retrievability plus a result draft.
 */
package tallelor.middleware

import tallelor.scheduler.SchedulerCore

class ReviewMiddlewareContext(
    instance: SchedulerCore<*, *, *>,
    config: Map<String, Any>,
    override val input: ReviewInput,
    elapsedDays: Double,
    scheduledDays: Double?,
    candidate: ReviewCandidateContext,
    val retrievability: Double,
    val result: ReviewResultDraft,
) : NextIntervalMiddlewareContext(
    instance = instance,
    config = config,
    input = input,
    elapsedDays = elapsedDays,
    scheduledDays = scheduledDays,
    candidate = candidate,
)
