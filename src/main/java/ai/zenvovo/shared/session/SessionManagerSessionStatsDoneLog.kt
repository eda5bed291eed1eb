/*
 * Builds the log line for finished stats calculations, keeping only the first 100 characters of
 * the stats JSON.
 */
package ai.zenvovo.shared.session

class SessionManagerSessionStatsDoneLog(private val statsJson: String) : () -> String {
    override fun invoke() = "\ud83e\uddee\ud83d\udfe2 Completed running calculations ${statsJson.take(100)}..."

}
