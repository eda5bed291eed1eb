/*
 * Gives a fixed log line for pausing session updates while more batches remain.
 */
package ai.zenvovo.shared.session

object SessionManagerPauseUpdatesLog : () -> String {
    override fun invoke() = "\ud83d\udd04\ud83d\udcbe\u23f8\ufe0f Pausing session updates (more batches available)"
}
