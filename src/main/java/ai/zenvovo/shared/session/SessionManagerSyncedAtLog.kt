package ai.zenvovo.shared.session

import ai.zenvovo.shared.wird.Session

/**
 * Builds a log line with the list's size, for example "Updated syncedAt for 3 sessions".
 */
class SessionManagerSyncedAtLog(
    private val unsyncedSessions: List<Session>,
) : () -> String {
    override fun invoke(): String {
        return "🔄💾 Updated syncedAt for ${unsyncedSessions.size} sessions"
    }
}
