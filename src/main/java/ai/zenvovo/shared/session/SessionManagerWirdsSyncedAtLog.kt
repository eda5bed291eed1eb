/*
 * Builds the log line reporting how many wirds had syncedAt updated, counted from the list.
 */
package ai.zenvovo.shared.session

import ai.zenvovo.shared.wird.Wird

class SessionManagerWirdsSyncedAtLog(private val unsyncedWirds: List<Wird>) : () -> String {
    override fun invoke() = "\ud83d\udcbe Updated syncedAt for ${unsyncedWirds.size} wirds"
}
