/*
 * Builds a log line for a failed session fetch, giving the HTTP status followed by the response
 * body text.
 */
package ai.zenvovo.shared.session

import io.ktor.client.statement.HttpResponse

class SessionManagerFetchSessionsErrorLog(
    private val response: HttpResponse,
    private val jsonTxt: String
) : () -> String {
    override fun invoke() =
        "\ud83d\udd04\u203c\ufe0f Error fetching sessions: ${response.status} - $jsonTxt"
}
