package ai.zenvovo.shared.wird

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class AyahStats(
    val ayahId: Int,
    var completedAt: Long, // First completion
    var completedDate: String,
    var completionCount: Int = 0, // Total times completed
    var mistakeCount: Int = 0, // Total times with mistakes
    @Transient
    var sessionIds: MutableList<String> = mutableListOf(), // Sessions that included this ayah
    var lastCompletedAt: Long? = null // Most recent completion
)
