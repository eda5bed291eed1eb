/*
 * Builds a log line counting the sessions and mistakes in a parsed fetch response.
 */
package ai.zenvovo.shared.session

class SessionManagerFetchedSessionsLog(
    private val parsedResponse: GetSessions
) : () -> String {
    override fun invoke() =
        "\ud83d\udd04\u2b07\ufe0f\u2705 Got: ${parsedResponse.results.sessions.size} sessions || ${parsedResponse.results.mistakes.size} mistakes"
}
