/*
 * Adds three headers to each default request: the auth token in the TOKEN scheme, the app version,
 * and gzip encoding.
 */
package ai.zenvovo.shared.session

import io.ktor.http.HeadersBuilder

class SessionManagerStartDefaultRequestHeaders(
    private val authToken: String,
    private val appVersion: String,
) : (HeadersBuilder) -> Unit {
    override fun invoke(it: HeadersBuilder) {
        it.append("Authorization", "TOKEN $authToken")
        it.append("zenvovo-app-version", appVersion)
        it.append("Accept-Encoding", "gzip")
    }
}
