package ai.zenvovo.shared.revision

import kotlinx.serialization.Serializable

/**
 * Represents a completion event for a surah
 */
@Serializable
data class CompletionEvent(
    val surah: Int,
    val startDate: String,
    val endDate: String,
    val startTimestamp: Long,
    val endTimestamp: Long,
    val startAyah: Int,
    val endAyah: Int,
    val mppScore: Double,
)
