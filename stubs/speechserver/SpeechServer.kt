// Stand-in for the speech server the mic stream talks to (mic/WebSocketManager.kt), which can't be
// had here. A WebSocket server on 127.0.0.1 that takes START_STREAM, binary 16-bit little-endian PCM
// frames, other texts and END_STREAM, and answers each with a text frame computed from what it got
// (bytes, samples, level in dB). It recognises no speech. It stops by itself after its lifetime.
package speechserver

import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.routing.routing
import io.ktor.server.websocket.WebSockets
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.CloseReason
import io.ktor.websocket.DefaultWebSocketSession
import io.ktor.websocket.Frame
import io.ktor.websocket.close
import io.ktor.websocket.readBytes
import io.ktor.websocket.readText
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.util.Timer
import java.util.concurrent.LinkedBlockingQueue
import kotlin.concurrent.schedule
import kotlin.math.log10
import kotlin.math.sqrt

class SpeechServer(port: Int = 0, lifetimeMs: Long = 60_000) : AutoCloseable {
    /** The close reason of each stream that ended, e.g. "CloseReason(reason=NORMAL, message=…)". */
    val closeReasons = LinkedBlockingQueue<String>()

    private val server = embeddedServer(CIO, host = "127.0.0.1", port = port) {
        install(WebSockets) { maxFrameSize = 1L shl 20 }
        routing {
            webSocket("/{path...}") {
                try { serve() } finally { closeReasons.add(closeReason.await().toString()) }
            }
        }
    }.start(wait = false)
    private val timer = Timer("speech-server-lifetime", true).apply { schedule(lifetimeMs) { close() } }

    val port: Int = runBlocking { server.engine.resolvedConnectors().first().port }

    override fun close() {
        timer.cancel()
        server.stop(100, 1000)
    }

    /** One stream: a text frame must be a JSON object with an "event", audio must follow START_STREAM. */
    private suspend fun DefaultWebSocketSession.serve() {
        var started = false
        var chunks = 0
        var samples = 0L
        for (frame in incoming) {
            val reply: JsonObject = when (frame) {
                is Frame.Binary -> {
                    if (!started) return close(CloseReason(CloseReason.Codes.PROTOCOL_ERROR, "audio before START_STREAM"))
                    val pcm = frame.readBytes()
                    chunks++
                    samples += pcm.size / 2
                    buildJsonObject {
                        put("event", "AUDIO"); put("chunk", chunks); put("bytes", pcm.size)
                        put("samples", pcm.size / 2); put("level", level(pcm))
                    }
                }
                is Frame.Text -> {
                    val text = frame.readText()
                    val message = runCatching { Json.parseToJsonElement(text).jsonObject }.getOrNull()
                    val event = message?.get("event")?.jsonPrimitive?.content
                        ?: return close(CloseReason(CloseReason.Codes.PROTOCOL_ERROR, "not an event"))
                    when (event) {
                        "START_STREAM" -> {
                            started = true
                            val data = message.getValue("data").jsonObject
                            buildJsonObject {
                                put("event", "STREAM_STARTED"); put("sessionId", data.getValue("sessionId"))
                                put("sampleRate", data.getValue("audioConfig").jsonObject.getValue("sampleRate"))
                            }
                        }
                        "END_STREAM" -> {
                            started = false
                            buildJsonObject { put("event", "STREAM_ENDED"); put("chunks", chunks); put("samples", samples) }
                        }
                        else -> buildJsonObject { put("event", "RECEIVED"); put("received", event); put("length", text.length) }
                    }
                }
                else -> continue
            }
            send(Frame.Text(reply.toString()))
        }
    }

    /** Root mean square of the chunk's 16-bit little-endian samples, in dB (0 for silence). */
    private fun level(pcm: ByteArray): Double {
        if (pcm.size < 2) return 0.0
        var sum = 0.0
        for (i in 0 until pcm.size - 1 step 2) {
            val sample = ((pcm[i + 1].toInt() shl 8) or (pcm[i].toInt() and 0xFF)).toDouble()
            sum += sample * sample
        }
        return (20 * log10(sqrt(sum / (pcm.size / 2)))).coerceAtLeast(0.0)
    }
}

/** Starts the stand-in: args are the port (0 or none: a free one) and the lifetime in seconds (600). */
fun main(args: Array<String>) {
    val lifetimeS = args.getOrNull(1)?.toLong() ?: 600
    val server = SpeechServer(args.getOrNull(0)?.toInt() ?: 0, lifetimeS * 1000)
    println("speech stand-in listening on ws://127.0.0.1:${server.port}/ for $lifetimeS s")
    Thread.sleep(lifetimeS * 1000 + 2000)
}
