/*
 * Builds a log line showing a fetched response's status and size before it is parsed.
 */
package ai.zenvovo.shared.session

import io.ktor.client.statement.HttpResponse
import io.ktor.http.contentLength

class SessionManagerParsingSessionsLog(
    private val response: HttpResponse
) : () -> String {
    /**
     * The size uses integer division by 1024, so 3000 bytes shows 2 KB; with no Content-Length it
     * shows null.
     */
    override fun invoke() =
        "\ud83d\udd04\u2b07\ufe0f\ud83d\udd28 Parsing fetched sessions (status=${response.status}; length=${response.contentLength()?.let { it / 1024 }} KB)"
}
