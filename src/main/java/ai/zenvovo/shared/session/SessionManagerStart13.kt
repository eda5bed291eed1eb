package ai.zenvovo.shared.session

import io.ktor.client.plugins.compression.ContentEncoding

object SessionManagerStart13 : (ContentEncoding.Config) -> Unit {
    override fun invoke(install: ContentEncoding.Config) {
        // Enables gzip decoding and advertises gzip in the Accept-Encoding header.
        install.gzip()
    }
}
