/*
 * Drives HybridMicStream as JS would. The stream is initialized against a local SpeechServer with
 * a Robolectric AudioRecord that yields a fixed sample level, and the test reads what the server
 * echoes back. The stream's listeners feed blocking queues. next() and quiet() wait on those
 * queues, so each test asserts on the order of server events. The tests cover start, audio level,
 * send, mute, pause, stop, destroy and two failure cases. Each test destroys the stream, closes
 * the server and clears the audio source afterwards.
 */
package com.jalderix.nitro.zenvovo

import ai.zenvovo.shared.app.App
import ai.zenvovo.shared.mic.MicStreamException
import ai.zenvovo.shared.mic.RecorderFactory
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAudioRecord
import speechserver.SpeechServer
import java.net.ServerSocket
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** JS's calls on the MicStream hybrid object, streaming the microphone to the stand-in speech server. */
@RunWith(RobolectricTestRunner::class)
class HybridMicStreamTest {
    /**
     * The server's lifetime is set above any test's run time.
     */
    private val server = SpeechServer(lifetimeMs = 30_000)
    private val stream = HybridMicStream()
    /**
     * Counted down once, when the stream reports that streaming has started.
     */
    private val started = CountDownLatch(1)
    /**
     * Each raw text message from the server. next() parses them as JSON.
     */
    private val messages = LinkedBlockingQueue<String>()
    private val volumes = LinkedBlockingQueue<Double>()
    private val errors = LinkedBlockingQueue<String>()

    @Before
    fun setUp() {
        // The microphone: every sample 1000 (60 dB), one 1600-sample read every 20 ms.
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            // Sleeping 20 ms per read paces the fake microphone like real capture.
            override fun readInShortArray(audioData: ShortArray, offset: Int, size: Int, isBlocking: Boolean): Int {
                Thread.sleep(20)
                audioData.fill(1000, offset, offset + size)
                return size
            }
        })
        // The stream takes its recorder from this global factory, so it is set before initialize.
        App.recorderFactory = RecorderFactory(RuntimeEnvironment.getApplication())
        stream.setOnStreamingStartedListener { started.countDown() }
        stream.setOnSpeechVolumeChangedListener { volumes.add(it) }
        stream.setOnMessageListener { messages.add(it) }
        stream.setOnErrorListener { errors.add(it) }
    }

    @After
    fun tearDown() {
        stream.destroy()
        server.close()
        ShadowAudioRecord.clearSource()
    }

    private fun initialize(url: String = "ws://127.0.0.1:${server.port}/") {
        // PCM at 16 kHz for Arabic, in follow-along mode with session id session-1. The server's
        // STREAM_STARTED reply echoes the session id and rate.
        val stt = STTConfig("pcm", 1.0, 16000.0, null, "ar", true, null, null)
        val config = ClientConfig(
            "1.0", stt, null, "device-1", "android", false, null, true, null, null, null, null,
            Position(1.0, 1.0, null), null, null, "FOLLOW_ALONG", "session-1", null, null, null, null, null,
        )
        // Frames of 1600 samples at 16 kHz, which the AUDIO messages report back.
        stream.initialize(url, config, AudioConfig(1600.0, 16000.0))
    }

    /** The next server message with this event, skipping others. */
    private fun next(event: String): JsonObject {
        while (true) {
            // Fails the test after five seconds without a message, naming the awaited event.
            val message = messages.poll(5, TimeUnit.SECONDS) ?: throw AssertionError("no $event")
            val json = Json.parseToJsonElement(message).jsonObject
            if (json["event"]?.jsonPrimitive?.content == event) return json
        }
    }

    /**
     * The first 300 ms lets frames already in flight arrive and be cleared. The second 300 ms
     * collects only what is sent after that, so a silenced stream returns an empty list.
     */
    private fun quiet(): List<String> {
        Thread.sleep(300)
        messages.clear()
        volumes.clear()
        Thread.sleep(300)
        return messages.toList()
    }

    @Test
    fun initializeConnectsStartsTheStreamAndRecords() {
        initialize()
        // The started listener fires before the server's acknowledgement is checked.
        assertTrue(started.await(5, TimeUnit.SECONDS))
        val ack = next("STREAM_STARTED")
        assertEquals("session-1", ack["sessionId"]!!.jsonPrimitive.content)
        assertEquals(16000, ack["sampleRate"]!!.jsonPrimitive.int)
        assertEquals(1600, next("AUDIO")["samples"]!!.jsonPrimitive.int)
    }

    @Test
    fun audioFramesReportTheirLevel() {
        initialize()
        // The server's reading of the frame and the volume listener both report the 60 dB that
        // every sample of 1000 gives.
        assertEquals(60.0, next("AUDIO")["level"]!!.jsonPrimitive.content.toDouble(), 0.01)
        assertEquals(60.0, volumes.poll(5, TimeUnit.SECONDS)!!, 0.01)
    }

    @Test
    fun sendPassesTextToTheServer() {
        initialize()
        next("STREAM_STARTED")
        stream.send("""{"event":"SET_POSITION"}""")
        // The server acknowledges text it receives with a RECEIVED event that names the event.
        assertEquals("SET_POSITION", next("RECEIVED")["received"]!!.jsonPrimitive.content)
    }

    @Test
    fun muteDropsAudioUntilUnmute() {
        initialize()
        next("AUDIO")
        stream.mute()
        assertEquals(emptyList<String>(), quiet())
        // Muting also stops volume callbacks, not just the frames.
        assertTrue(volumes.isEmpty())
        stream.unmute()
        next("AUDIO")
    }

    @Test
    fun pauseStopsTheAudioButNotTheStream() {
        initialize()
        next("AUDIO")
        stream.pause(StopOptions(null))
        // While paused no frames reach the server, but the socket still carries text, and a later
        // stop still ends the stream.
        assertEquals(emptyList<String>(), quiet())
        stream.send("""{"event":"PING"}""")
        next("RECEIVED")
        stream.stop(StopOptions(null))
        next("STREAM_ENDED")
    }

    @Test
    fun stopEndsTheStreamOnce() {
        initialize()
        next("AUDIO")
        stream.stop(StopOptions(true))
        // A second stop must not end the stream twice.
        stream.stop(StopOptions(true))
        stream.send("""{"event":"PING"}""")
        // At least one chunk was counted before the stream ended.
        assertTrue(next("STREAM_ENDED")["chunks"]!!.jsonPrimitive.int > 0)
        // After STREAM_ENDED, the next RECEIVED-or-ENDED message must be the reply to PING. A
        // second STREAM_ENDED would fail this check.
        assertFalse(generateSequence { messages.poll(5, TimeUnit.SECONDS) }.first { "RECEIVED" in it || "STREAM_ENDED" in it }.contains("STREAM_ENDED"))
    }

    @Test
    fun destroyClosesTheSocketAndSilencesTheListeners() {
        initialize()
        next("AUDIO")
        stream.destroy()
        // The server sees a close whose reason includes Client disconnected.
        assertTrue(server.closeReasons.poll(5, TimeUnit.SECONDS)!!.contains("Client disconnected"))
        assertEquals(emptyList<String>(), quiet())
        assertTrue(volumes.isEmpty())
    }

    @Test
    fun anUnreachableServerIsReportedAsAStartError() {
        // Binds a free loopback port and releases it at once, so nothing is listening there when
        // the stream connects.
        val port = ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress()).use { it.localPort }
        initialize("ws://127.0.0.1:$port/")
        val error = errors.poll(10, TimeUnit.SECONDS)!!
        assertTrue(error, error.startsWith(MicStreamException.START_STREAMING_ERROR))
        // The started listener never fired.
        assertEquals(1L, started.count)
    }

    @Test
    fun aProtocolErrorCloseIsReportedAsConnectionRefused() {
        initialize()
        next("STREAM_STARTED")
        // Paused, so that no audio frame fails on the closed socket first.
        stream.pause(StopOptions(null))
        stream.send("not an event")
        // Text the server cannot parse makes it close with a protocol error, which the stream
        // reports as a refused connection.
        assertEquals(MicStreamException.SOCKET_ERROR_CONNECTION_REFUSED, errors.poll(5, TimeUnit.SECONDS))
        // The close is reported only once.
        assertNull(errors.poll(300, TimeUnit.MILLISECONDS))
    }
}
