/*
 * Fills in the base URL and headers for the Ktor DefaultRequest plugin, passing the token and app
 * version through to the header builder.
 */
package ai.zenvovo.shared.session

import io.ktor.client.plugins.DefaultRequest
import io.ktor.client.request.headers

class SessionManagerStartDefaultRequest(
    private val authToken: String,
    private val appVersion: String,
) : (DefaultRequest.DefaultRequestBuilder) -> Unit {
    override fun invoke(it: DefaultRequest.DefaultRequestBuilder) {
        it.url(SessionManagerStartDefaultRequestUrl)
        it.headers(SessionManagerStartDefaultRequestHeaders(authToken, appVersion))
    }
}
