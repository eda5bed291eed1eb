/*
 * Serializable per-bucket totals of Quran completions and engagement, posted as JSON.
 */
package ai.zenvovo.shared.leaderboard

import kotlinx.serialization.Serializable

@Serializable
data class LeaderboardStats(
    val hijriBucket: String,
    val completions: Double,
    val engagement: Long
)
