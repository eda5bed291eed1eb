/*
 * Reads a spot-test response body as a stream and decodes it into GetSpotTests using the supplied
 * Json instance.
 */
package ai.zenvovo.shared

import ai.zenvovo.shared.test.GetSpotTests
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsChannel
import io.ktor.utils.io.jvm.javaio.toInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromStream
import kotlin.io.use

suspend fun HttpResponse.parseSpotTestsStreaming(json: Json): GetSpotTests =
    withContext(Dispatchers.IO) {
        // The InputStream adapter blocks while reading, hence Dispatchers.IO, and use closes the
        // stream on success or failure.
        bodyAsChannel().toInputStream().use { stream ->
            json.decodeFromStream(GetSpotTests.serializer(), stream)
        }
    }
