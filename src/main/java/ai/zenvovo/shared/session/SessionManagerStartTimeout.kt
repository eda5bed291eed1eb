/*
 * Sets the Ktor request timeout to Long.MAX_VALUE milliseconds, the value Ktor treats as no
 * timeout.
 */
package ai.zenvovo.shared.session

import io.ktor.client.plugins.HttpTimeoutConfig

object SessionManagerStartTimeout : (HttpTimeoutConfig) -> Unit {
    override fun invoke(install: HttpTimeoutConfig) {
        install.requestTimeoutMillis = Long.MAX_VALUE
    }

}
