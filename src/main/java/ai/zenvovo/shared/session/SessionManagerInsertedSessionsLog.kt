/*
 * Builds a log line counting the sessions and mistakes in a batch reported as inserted.
 */
package ai.zenvovo.shared.session

class SessionManagerInsertedSessionsLog(
    private val sessionsAndMistakes: SessionsAndMistakes
) : () -> String {
    override fun invoke() =
        "\ud83d\udd04\ud83d\udcbe\u2705 Inserted: ${sessionsAndMistakes.sessions.size} sessions || ${sessionsAndMistakes.mistakes.size} mistakes"
}
