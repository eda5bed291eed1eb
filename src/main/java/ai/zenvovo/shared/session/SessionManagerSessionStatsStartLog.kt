/*
 * Builds the log line that opens a stats calculation, naming both date bounds as given.
 */
package ai.zenvovo.shared.session

class SessionManagerSessionStatsStartLog(private val startDate: String, private val endDate: String) :
    () -> String {
    override fun invoke() = "\ud83e\uddee\u26aa\ufe0f Calculating session stats between $startDate to $endDate"
}
