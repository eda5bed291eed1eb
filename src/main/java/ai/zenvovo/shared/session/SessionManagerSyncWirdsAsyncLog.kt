package ai.zenvovo.shared.session

/**
 * Supplies the fixed log text for an asynchronous wird upload starting.
 */
object SessionManagerSyncWirdsAsyncLog : () -> String {
    override fun invoke(): String {
        return "🔄 Uploading wirds async..."
    }
}
