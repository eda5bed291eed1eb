/*
 * Builds a log line with the count of loaded session stats entries, leaving their contents out.
 */
package ai.zenvovo.shared.session

import ai.zenvovo.shared.data.SelectSessionStatsWithinDateRange

class SessionManagerSessionStatsLoadedLog(private val sessions: List<SelectSessionStatsWithinDateRange>) : () -> String {
    override fun invoke() = "\ud83e\uddee\ud83d\udfe1 Loaded ${sessions.size} sessions"
}
