/*
 * Registers kotlinx JSON serialization on the Ktor ContentNegotiation config, using the json
 * instance from the wird package so client bodies follow its settings.
 */
package ai.zenvovo.shared.session

import ai.zenvovo.shared.wird.json
import io.ktor.client.plugins.contentnegotiation.ContentNegotiationConfig
import io.ktor.serialization.kotlinx.json.json

object SessionManagerStartContentNegotiation : (ContentNegotiationConfig) -> Unit {
    override fun invoke(install: ContentNegotiationConfig) {
        install.json(json)
    }
}
