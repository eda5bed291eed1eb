package ai.zenvovo.shared.session

/**
 * Supplies the fixed log text for a session sync that is starting.
 */
object SessionManagerSyncSessionsLog : () -> String {
    override fun invoke(): String {
        return "🔄 Syncing sessions..."
    }
}
