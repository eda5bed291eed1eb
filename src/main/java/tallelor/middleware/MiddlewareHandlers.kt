/*
 * Optional hooks for next interval, review and rollback. Each receives its own context plus a
 * no-argument callback.
 */
package tallelor.middleware

class MiddlewareHandlers(
    val nextInterval: ((NextIntervalMiddlewareContext, () -> Unit) -> Unit)? = null,
    val review: ((ReviewMiddlewareContext, () -> Unit) -> Unit)? = null,
    val rollback: ((RollbackMiddlewareContext, () -> Unit) -> Unit)? = null,
)
