/*
 * Gives a fixed log line marking the end of the wird sync.
 */
package ai.zenvovo.shared.session

object SessionManagerWirdsSyncedLog : () -> String {
    override fun invoke() = "\u2b06\ufe0f Completed syncing wirds"
}
