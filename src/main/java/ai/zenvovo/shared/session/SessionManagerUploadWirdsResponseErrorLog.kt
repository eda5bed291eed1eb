/*
 * Builds an upload failure log line from the response's numeric HTTP status code and the body text
 * passed in separately.
 */
package ai.zenvovo.shared.session

import io.ktor.client.statement.HttpResponse

class SessionManagerUploadWirdsResponseErrorLog(private val uploadResponse: HttpResponse, private val responseBody: String) :
    () -> String {
    override fun invoke() = "\u203c\ufe0f Error uploading wirds: ${uploadResponse.status.value} - $responseBody"
}
