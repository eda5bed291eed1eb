package ai.zenvovo.shared.session

/**
 * Supplies the fixed log text for a wird upload that is starting.
 */
object SessionManagerSyncWirdsLog : () -> String {
    override fun invoke(): String {
        return "🔄 Uploading wirds..."
    }
}
