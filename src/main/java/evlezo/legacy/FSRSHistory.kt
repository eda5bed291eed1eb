/*
 * Holds one past review for reschedule replays: its rating and time, plus optional card state and
 * memory values.
 */
package evlezo.legacy

import kotlinx.datetime.Instant

import tallelor.primitives.Rating
import tallelor.primitives.State

data class FSRSHistory(
    val rating: Rating,
    val review: Instant,
    val state: State? = null,
    val due: Instant? = null,
    val stability: Double? = null,
    val difficulty: Double? = null,
    val scheduled_days: Int? = null,
    val learning_steps: Int? = null,
)
