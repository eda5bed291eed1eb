/*
 * Sets only the HTTPS protocol and host, and leaves the path for each request to set.
 */
package ai.zenvovo.shared.session

import io.ktor.http.URLBuilder
import io.ktor.http.URLProtocol

object SessionManagerStartDefaultRequestUrl : (URLBuilder) -> Unit {
    override fun invoke(urlBuilder: URLBuilder) {
        urlBuilder.protocol = URLProtocol.HTTPS
        urlBuilder.host = "api.recitation.example"
    }
}
