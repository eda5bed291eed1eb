package ai.zenvovo.shared.client

import ai.zenvovo.shared.wird.json
import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.compression.ContentEncoding
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.headers
import io.ktor.http.URLProtocol
import io.ktor.http.takeFrom
import io.ktor.serialization.kotlinx.json.json

/**
 * Factory function to create a single, shared Ktor [HttpClient].
 *
 * This centralizes all client configuration, including timeouts, content negotiation, and default headers.
 *
 * @param authToken The API authentication token.
 * @param appVersion The current version of the application, sent in the 'zenvovo-app-version' header.
 * @return A configured Ktor HttpClient instance.
 */
fun createZenvovoHttpClient(
    authToken: String,
    appVersion: String
): HttpClient = HttpClient {
    // Install the HttpTimeout plugin to set global request timeouts.
    install(HttpTimeout) {
        // The total duration of the request, including connecting, sending, and receiving.
        requestTimeoutMillis = 600_000L // 10 minutes

        // The time to wait for the connection to be established.
        connectTimeoutMillis = 15_000L // 15 seconds

        // The time to wait for a socket inactivity period. This is a key timeout for detecting a dead connection
        // without waiting for the full requestTimeoutMillis.
        socketTimeoutMillis = 60_000L // 1 minute
    }
    // Every response body is decoded with the shared json configuration.
    install(ContentNegotiation) {
        json(json)
    }
    // Lets the client decompress gzip-encoded response bodies.
    install(ContentEncoding) {
        gzip()
    }
    defaultRequest {
        url {
            // Requests that give only a path resolve against this HTTPS host.
            protocol = URLProtocol.HTTPS
            host = "api.recitation-service.example"
            // The system property zenvovo.apiUrl (scheme, host and port, e.g. http://127.0.0.1:8080),
            // when set, points the client at that server instead; unset, the host above stays.
            System.getProperty("zenvovo.apiUrl")?.let { takeFrom(it) }
        }
        headers {
            // Authentication and version headers are added to every request.
            append("Authorization", "TOKEN $authToken")
            append("zenvovo-app-version", appVersion)
            // Proactively accept gzip compressed responses.
            append("Accept-Encoding", "gzip")
        }
    }
}
