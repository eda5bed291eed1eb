package ai.zenvovo.shared.memorization

import kotlinx.serialization.Serializable

/**
 * Represents a mistake entry in the map for memorization tracking.
 */
@Serializable
data class MistakeEntry(
    val sessionId: String,
    val mistakeId: String,
    val timestamp: Long,
)
