/*
 * Supplies the fixed log text announcing that unsynced sessions are being loaded.
 */
package ai.zenvovo.shared.session

object SessionManagerLoadUnsyncedLog : () -> String {
    override fun invoke(): String {
        return "🔄👀 Loading unsynced sessions"
    }
}
