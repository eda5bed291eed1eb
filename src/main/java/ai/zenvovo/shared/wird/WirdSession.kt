/*
 * Holds one reading session's plan, ids, timing, progress and per-ayah stats, in a form
 * kotlinx.serialization can encode.
 */
package ai.zenvovo.shared.wird

import kotlinx.serialization.Serializable

/**
 * completedAt, status and the ayahStats list can all change after construction.
 */
@Serializable
data class WirdSession(
    val plan: PlannedSession,
    val sessionIds: List<String>,
    val startedAt: Long? = null,
    var completedAt: Long? = null,
    val durationMs: Long? = null,
    val unitsCompleted: Double? = null,
    val ayahStats: MutableList<AyahStats?>,
    var status: SessionStatus? = null
)
