/*
 * Holds an FSRS memory state as stability and difficulty, exposing them through MemoryState as an
 * ordered field map.
 */
package evlezo.kit

import tallelor.schema.MemoryState

data class FSRSState(
    val stability: Double,
    val difficulty: Double
) : MemoryState {
    override fun toFields(): Map<String, Any?> =
        linkedMapOf(
            "stability" to stability,
            "difficulty" to difficulty
        )
}
