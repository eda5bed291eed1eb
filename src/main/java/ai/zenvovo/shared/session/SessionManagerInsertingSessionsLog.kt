/*
 * Builds a log line giving the 1-based range of sessions about to be inserted.
 */
package ai.zenvovo.shared.session

import kotlin.jvm.internal.Ref

class SessionManagerInsertingSessionsLog(
    private val syncedSessions: Ref.IntRef,
    private val sessionsAndMistakes: SessionsAndMistakes
) : () -> String {
    /**
     * The counter is read when the line is built: with 20 synced and 50 in the batch it prints 21
     * - 70.
     */
    override fun invoke() =
        "\ud83d\udd04\ud83d\udcbe\u23f3 Inserting sessions ${syncedSessions.element + 1} - ${syncedSessions.element + sessionsAndMistakes.sessions.size}"
}
