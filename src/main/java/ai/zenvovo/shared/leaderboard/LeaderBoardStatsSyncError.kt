/*
 * Holds a sync failure as a nullable status code and a required message, and can be serialized
 * with kotlinx.serialization.
 */
package ai.zenvovo.shared.leaderboard

import kotlinx.serialization.Serializable

@Serializable
data class LeaderBoardStatsSyncError(val status: Int?, val message: String)
