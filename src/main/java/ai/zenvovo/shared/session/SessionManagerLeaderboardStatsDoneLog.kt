/*
 * Supplies a fixed log line saying leaderboard stats were calculated and reported.
 */
package ai.zenvovo.shared.session

object SessionManagerLeaderboardStatsDoneLog : () -> String {
    override fun invoke() = "\ud83d\udcca Calculated and reported leaderboard stats"
}
