package evlezo.reschedule

import tallelor.schema.MemoryState

/**
 * memoryState is always the last entry of memoryStates.
 */
data class ReplayResult<S : MemoryState>(
  /**
   * The final memory state after replaying history.
   */
  val memoryState: S,
  /**
   * The memory state after each replayed history entry.
   */
  val memoryStates: List<S>
)
