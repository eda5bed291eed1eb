/*
 * Groups the validators that createSchedulerSchema builds for scheduler config, card init input,
 * card, revlog and schedule status values.
 */
package tallelor.scheduler

import tallelor.schema.AttachedFields
import tallelor.schema.SRSSchema

/**
 * Container for validated scheduler schema inputs.
 */
class SchedulerSchema(
    val config: SRSSchema<AttachedFields>,
    val cardInitInput: SRSSchema<CardInitInput>,
    val card: SRSSchema<AttachedFields>,
    revlog: SRSSchema<out Map<String, Any?>>,
    val scheduleStatus: SRSSchema<String>,
) {
    /**
     * Widens the out-projected revlog schema passed in to a plain map schema for callers.
     */
    val revlog: SRSSchema<Map<String, Any?>> = revlog as SRSSchema<Map<String, Any?>>
}
