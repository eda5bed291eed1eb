/*
 * Builds a log line counting the unsynced wirds about to be uploaded.
 */
package ai.zenvovo.shared.session

import ai.zenvovo.shared.wird.Wird

class SessionManagerUploadWirdsLog(private val unsyncedWirds: List<Wird>) : () -> String {
    override fun invoke() = "\u2b06\ufe0f Uploading ${unsyncedWirds.size} unsynced wirds"
}
