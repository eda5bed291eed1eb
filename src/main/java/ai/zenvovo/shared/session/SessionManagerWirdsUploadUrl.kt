/*
 * Sets the given URL builder's path to /v1/profile/wirds/, replacing any path it held.
 */
package ai.zenvovo.shared.session

import io.ktor.http.URLBuilder
import io.ktor.http.path

object SessionManagerWirdsUploadUrl : (URLBuilder, URLBuilder) -> Unit {
    override fun invoke(url: URLBuilder, builder: URLBuilder) {
        url.path("/v1/profile/wirds/")
    }
}
