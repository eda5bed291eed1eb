package ai.zenvovo.shared.session

import ai.zenvovo.shared.wird.Session

/**
 * Builds a log line with the number of sessions in the list, for example "Uploading 2 unsynced
 * sessions".
 */
class SessionManagerUploadUnsyncedCountLog(
    private val unsyncedSessions: List<Session>,
) : () -> String {
    override fun invoke(): String {
        return "🔄⬆️ Uploading ${unsyncedSessions.size} unsynced sessions"
    }
}
