/*
 * Pairs a scheduler definition with a migration function that takes the weights, the
 * relearning-step count and the short-term flag.
 */
package evlezo.scheduler

import kotlinx.datetime.Instant
import tallelor.scheduler.CustomScheduler

class SchedulerPreset(
    val definition: CustomScheduler<*, *, Instant>,
    val migrateParameters: (List<Double>?, Int, Boolean) -> List<Double>,
)
