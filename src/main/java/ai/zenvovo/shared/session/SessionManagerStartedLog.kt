package ai.zenvovo.shared.session

/**
 * Supplies the fixed log text announcing that the session manager has started.
 */
object SessionManagerStartedLog : () -> String {
    override fun invoke(): String {
        return "🔄 Session manager started"
    }
}
