/*
 * Builds an upload error log line from the exception's message; a null message prints as null.
 */
package ai.zenvovo.shared.session

class SessionManagerUploadWirdsErrorLog(private val e: Exception) : () -> String {
    override fun invoke() = "\u203c\ufe0f Error uploading wirds: ${e.message}"
}
