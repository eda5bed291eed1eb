/*
 * Holds the review history to replay and an optional starting memory state.
 */
package evlezo.reschedule

import tallelor.schema.MemoryState

data class ReplayInput<S : MemoryState, Time>(
  val history: List<RescheduleReview<Time>>,
  val initialState: S? = null
)
