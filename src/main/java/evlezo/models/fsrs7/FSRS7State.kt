/*
 * Carries slow stability, fast stability and difficulty between next_state calls, and emits them
 * in that fixed order under keys of the same names.
 */
package evlezo.models.fsrs7

import tallelor.schema.MemoryState

/** Runtime memory state for dual-stability FSRS-7 scheduling. */
data class FSRS7State(
    val stability: Double,
    val stabilityFast: Double,
    val difficulty: Double,
) : MemoryState {
    override fun toFields(): Map<String, Any?> = linkedMapOf(
        "stability" to stability,
        "stabilityFast" to stabilityFast,
        "difficulty" to difficulty,
    )
}
