package ai.zenvovo.shared.session

import io.ktor.client.plugins.HttpTimeout

object SessionManagerStart11 : (HttpTimeout.HttpTimeoutCapabilityConfiguration) -> Unit {
    override fun invoke(install: HttpTimeout.HttpTimeoutCapabilityConfiguration) {
        // Long.MAX_VALUE effectively disables the whole-request timeout for this client.
        install.requestTimeoutMillis = Long.MAX_VALUE
    }

}
