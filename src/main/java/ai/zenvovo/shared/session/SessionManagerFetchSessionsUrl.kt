/*
 * Configures a request URL with the sessions path, plus an updated_at__gt filter when sinceMs is
 * set.
 */
package ai.zenvovo.shared.session

import io.ktor.http.URLBuilder
import io.ktor.http.path

class SessionManagerFetchSessionsUrl(private val sinceMs: Long?) : (URLBuilder, URLBuilder) -> Unit {
    override fun invoke(url: URLBuilder, builder: URLBuilder) {
        url.path("/v1/profile/sessions/")
        // A null sinceMs adds no parameter; a value of 1700 adds updated_at__gt=1700.
        sinceMs?.let { since ->
            url.parameters.append("updated_at__gt", since.toString())
        }
    }
}
