/*
 * Wraps a function building a card field map from context and time.
 */
package tallelor.scheduler

import tallelor.middleware.MiddlewareDefaultValueContext

class SchedulerDefaultValue<Time>(
    val newCard: (MiddlewareDefaultValueContext, Time) -> Map<String, Any?>,
)
