package ai.zenvovo.shared.session

/**
 * Supplies the fixed log text for an asynchronous session sync starting.
 */
object SessionManagerSyncSessionsAsyncLog : () -> String {
    override fun invoke(): String {
        return "🔄 Syncing sessions async..."
    }
}
