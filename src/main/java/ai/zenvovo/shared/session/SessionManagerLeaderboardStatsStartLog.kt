/*
 * Supplies a fixed log line announcing that leaderboard stats calculation is starting.
 */
package ai.zenvovo.shared.session

object SessionManagerLeaderboardStatsStartLog : () -> String {
    override fun invoke() = "\ud83d\udcca Calculating and reporting leaderboard stats..."
}
