package ai.zenvovo.shared.session

import ai.zenvovo.shared.wird.json
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json

object SessionManagerStart12 : (ContentNegotiation.Config) -> Unit {
    override fun invoke(install: ContentNegotiation.Config) {
        // Uses the shared json configuration from the wird package for bodies.
        install.json(json)
    }
}
