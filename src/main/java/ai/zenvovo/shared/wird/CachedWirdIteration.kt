/*
 * Serializable wird iteration record with update timestamps and session count; ayahStats and its
 * entries may be null.
 */
package ai.zenvovo.shared.wird

import kotlinx.serialization.Serializable

@Serializable
public data class CachedWirdIteration(
    val iterationId: String,
    val wirdId: String,
    val createdAt: Long,
    val wirdUpdatedAt: Long,
    val sessionsCount: Int,
    val sessionsUpdatedAt: Long,
    val ayahStats: List<AyahStats?>?,
)
