package ai.zenvovo.shared.session

/**
 * Supplies the fixed log text for a failed upload of unsynced sessions.
 */
object SessionManagerUploadErrorLog : () -> String {
    override fun invoke(): String {
        return "🔄‼️ Error uploading unsynced sessions"
    }
}
