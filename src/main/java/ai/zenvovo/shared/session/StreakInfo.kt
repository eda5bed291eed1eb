/*
 * Serializable value pairing current and longest streak counts with a today flag.
 */
package ai.zenvovo.shared.session

import kotlinx.serialization.Serializable

@Serializable
data class StreakInfo(
    val currentStreak: Long,
    val longestStreak: Long,
    val hasSessionToday: Boolean,
)
