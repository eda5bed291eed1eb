package ai.zenvovo.shared.session

/**
 * Supplies the fixed log text for a finished upload of unsynced sessions.
 */
object SessionManagerUploadCompleteLog : () -> String {
    override fun invoke(): String {
        return "🔄⬆️ Upload unsynced sessions request complete"
    }
}
