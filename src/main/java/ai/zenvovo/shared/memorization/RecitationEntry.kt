package ai.zenvovo.shared.memorization

import kotlinx.serialization.Serializable

/**
 * Represents a recitation entry in the map for memorization tracking.
 */
@Serializable
data class RecitationEntry(
    val sessionId: String,
    val timestamp: Long,
    val hasAudio: Boolean?,
)
