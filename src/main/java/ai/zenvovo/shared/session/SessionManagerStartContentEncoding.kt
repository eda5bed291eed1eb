/*
 * Registers gzip on the Ktor ContentEncoding plugin config passed in during client setup.
 */
package ai.zenvovo.shared.session

import io.ktor.client.plugins.compression.ContentEncodingConfig

object SessionManagerStartContentEncoding : (ContentEncodingConfig) -> Unit {
    override fun invoke(install: ContentEncodingConfig) {
        install.gzip()
    }
}
