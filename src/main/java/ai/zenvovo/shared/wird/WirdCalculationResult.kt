/*
 * Serializable record of one wird iteration's calculated sessions and per-ayah statistics, whose
 * list entries may be null.
 */
package ai.zenvovo.shared.wird

import kotlinx.serialization.Serializable

@Serializable
data class WirdCalculationResult(
    val wirdId: String,
    val iterationId: String,
    val wirdUpdatedAt: Long,
    val sessionsCount: Int,
    val sessionsUpdatedAt: Long,
    val sessions: List<WirdSession>,
    val ayahStats: List<AyahStats?>
)
