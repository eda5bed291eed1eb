/*
 * Context for rollback handlers: the scheduler core, config, rollback input and a writable card
 * draft.
 */
package tallelor.middleware

import tallelor.scheduler.SchedulerCore

class RollbackMiddlewareContext(
    val instance: SchedulerCore<*, *, *>,
    val config: Map<String, Any>,
    val input: RollbackInput,
    val result: RollbackResultDraft,
)
