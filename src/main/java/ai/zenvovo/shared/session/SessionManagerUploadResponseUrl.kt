package ai.zenvovo.shared.session

import io.ktor.http.URLBuilder
import io.ktor.http.path

/**
 * Sets the request path to QURAN_SESSIONS_ROUTE, and changes only the first of its two URL
 * builders.
 */
object SessionManagerUploadResponseUrl : (URLBuilder, URLBuilder) -> Unit {
    override fun invoke(urlBuilder: URLBuilder, it: URLBuilder) {
        urlBuilder.path(QURAN_SESSIONS_ROUTE)
    }
}
