/*
 * Configures a Ktor HttpClient for the session manager by installing timeout, content negotiation
 * and content encoding plugins and then a default request. The default request is built from the
 * token and app version held here, so each request from this client starts with the same base URL
 * and headers.
 */
package ai.zenvovo.shared.session

import io.ktor.client.HttpClientConfig
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.compression.ContentEncoding
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest

class SessionManagerStartConfig(
    private val authToken: String,
    private val appVersion: String,
) : (HttpClientConfig<*>) -> Unit {
    override fun invoke(it: HttpClientConfig<*>) {
        it.install(HttpTimeout, SessionManagerStartTimeout)
        it.install(ContentNegotiation, SessionManagerStartContentNegotiation)
        it.install(ContentEncoding, SessionManagerStartContentEncoding)
        // Default request settings apply to every request this client sends.
        it.defaultRequest(SessionManagerStartDefaultRequest(authToken, appVersion))
    }
}
