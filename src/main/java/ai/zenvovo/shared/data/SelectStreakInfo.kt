/*
 * Groups the current and longest streak counts with a today-session value, all held as Long.
 */
package ai.zenvovo.shared.data

data class SelectStreakInfo(
    val currentStreak: Long,
    val longestStreak: Long,
    val hasSessionToday: Long
)
