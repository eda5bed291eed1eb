/*
 * Serializable result pairing a success flag with an optional LeaderBoardStatsSyncError.
 */
package ai.zenvovo.shared.leaderboard

import kotlinx.serialization.Serializable

@Serializable
data class LeaderboardStatsResult(
    val success: Boolean,
    val error: LeaderBoardStatsSyncError?
)
