/*
 * Builds the sync summary log line from two IntRef counters, reading them when invoked rather than
 * when built, so later increments show.
 */
package ai.zenvovo.shared.session

import kotlin.jvm.internal.Ref

class SessionManagerSyncedSessionsLog(
    private val syncedSessions: Ref.IntRef,
    private val syncedMistakes: Ref.IntRef
) : () -> String {
    override fun invoke() =
        "\ud83d\udd04\u2705 Synced: ${syncedSessions.element} sessions || ${syncedMistakes.element} mistakes"
}
