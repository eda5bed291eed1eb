/*
 * Streams microphone audio to a voice-session WebSocket. initialize() builds a recorder from the
 * app's factory and connects the socket on an IO coroutine; once the socket connects, start()
 * sends START_STREAM and begins recording. onAudioData sends each recorded chunk as a binary frame
 * unless muted, and it also reports the chunk's volume. Incoming text goes straight to the message
 * listener. The running, paused and muted flags carry state between start, pause, stop and
 * destroy, and every failure goes through handleError, which tears everything down and passes a
 * string code to the error listener.
 */
package ai.zenvovo.shared.mic

import ai.zenvovo.shared.app.App
import ai.zenvovo.shared.app.Loggable
import ai.zenvovo.shared.app.d
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class SharedMicStream() : Loggable {

    /**
     * Used only by initialize, so the connection is made off the caller's thread.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    /**
     * Incoming text messages are handed to onMessageReceived.
     */
    private val websocket = WebSocketManager(::onMessageReceived)
    /**
     * Null before initialize succeeds and again after destroy or handleError; start and send check
     * this before doing anything.
     */
    private var recorder: Recorder? = null
    private var audioOptions: SharedAudioConfig? = null
    private var isMuted = false
    private var isRunning = false
    /**
     * True only after a pause from the running state, which lets stop() still send END_STREAM
     * after a pause.
     */
    private var isPaused = false
    private var onStreamingStartedListener: (() -> Unit)? = null
    private var onSpeechVolumeChangedListener: ((volume: Double) -> Unit)? = null
    private var onMessageListener: ((message: String) -> Unit)? = null
    private var onErrorListener: ((error: String?) -> Unit)? = null

    fun setOnStreamingStartedListener(listener: (() -> Unit)?) {
        onStreamingStartedListener = listener
    }

    fun setOnSpeechVolumeChangedListener(listener: ((volume: Double) -> Unit)?) {
        onSpeechVolumeChangedListener = listener
    }

    fun setOnMessageListener(listener: ((message: String) -> Unit)?) {
        onMessageListener = listener
    }

    fun setOnErrorListener(listener: ((error: String?) -> Unit)?) {
        onErrorListener = listener
    }

    fun initialize(apiUrl: String, clientConfig: SharedClientConfig, audioOptions: SharedAudioConfig) {
        this.audioOptions = audioOptions
        isMuted = false

        // Release existing recorder resources if any
        recorder?.release()
        d { "\ud83c\udfa4\u2699\ufe0f Initializing recorder..." }
        // Only MicStreamException is caught here; any other exception from the factory or
        // initialize propagates to the caller.
        try {
            // Create recorder instance using the factory with options
            val newRecorder = App.recorderFactory.createRecorder()
            newRecorder.initialize(audioOptions)
            // Assigned only after initialize succeeds, so a half-initialized recorder is never
            // kept.
            recorder = newRecorder
        } catch (e: MicStreamException) {
            handleError(e.message)
            return
        }
        d { "\ud83c\udfa4\u2699\ufe0f Initialized recorder" }

        // initialize returns before the connection completes, and start runs inside the
        // onConnected callback on whatever thread invokes it.
        scope.launch {
            // Connect to the voice session and start streaming once connected
            try {
                d { "\ud83c\udf10\u23f3 Connecting to VS..." }
                websocket.connect(apiUrl, onConnected = {
                    try {
                        d { "\ud83c\udf10\ud83e\udd1d Connected to VS" }
                        start(clientConfig)
                        d { "\ud83c\udf10\u2705 Started voice session" }
                    } catch (e: MicStreamException) {
                        handleError(e.message)
                    }
                })
            } catch (e: MicStreamException) {
                handleError(e.message)
            } catch (e: Exception) {
                // Falls back to the cause's message, then the class name, so the error code
                // carries some detail.
                val message = e.message ?: e.cause?.message ?: e::class.simpleName
                d(e) { "\ud83c\udf10\u274c Failed to start voice session" }
                handleError("START_STREAMING_ERROR: $message")
            }
        }
    }

    /**
     * Starts audio recording and data transmission.
     */
    fun start(clientConfig: SharedClientConfig): Boolean {
        // A local copy lets the null check smart-cast, because the property is a mutable var.
        val recorder = this.recorder
        if (recorder == null) {
            d { "\ud83c\udfa4\u274c Recorder not initialized" }
            handleError("AUDIO_RECORD_INITIALIZATION_ERROR")
            return false
        }

        try {
            d { "\ud83c\udf10\u2709\ufe0f Sending START_STREAM..." }
            // START_STREAM goes out before recording begins, so the server gets it before the
            // first audio chunk; if it fails, the recorder is never started.
            runBlocking { websocket.sendMessage(startStreamJson(clientConfig)) }
            d { "\ud83c\udf10\u2709\ufe0f Sent START_STREAM" }
        } catch (e: Exception) {
            d(e) { "\ud83c\udf10\u274c Failed to send START_STREAM" }
            handleError("SOCKET_ERROR_STARTING_STREAM")
            return false
        }

        try {
            d { "\ud83c\udfa4\u23f3 Starting recorder..." }
            // isRunning is set before startRecording, so if that call throws, handleError sees the
            // running state and tries to stop the recorder.
            isRunning = true
            isPaused = false
            recorder.startRecording(::onAudioData)
            d { "\ud83c\udfa4\u2705 Started recorder" }
        } catch (e: Exception) {
            d(e) { "\ud83c\udfa4\u274c Failed to start recorder" }
            handleError("AUDIO_RECORD_INITIALIZATION_ERROR: ${e.message}")
            return false
        }

        // Reached only when both steps succeed; each false return has already gone through
        // handleError.
        onStreamingStartedListener?.invoke()
        d { "\ud83c\udf10\ud83d\udd14 Notified client" }
        return true
    }

    /**
     * Sends a message to the WebSocket server.
     */
    fun send(message: String) {
        // Messages are silently dropped while no recorder exists, for example before initialize or
        // after an error.
        if (recorder != null) {
            try {
                runBlocking { websocket.sendMessage(message) }
            } catch (e: Exception) {
                d(e) { "\ud83c\udf10\u274c Failed to send message" }
                handleError("SOCKET_ERROR_SENDING_MESSAGE: ${e.message}")
            }
        }
    }

    /**
     * Pauses audio recording. Use stop() to fully shut down.
     */
    fun pause(options: SharedStopOptions = SharedStopOptions()) {
        // Neither mute state nor END_STREAM is touched here. After a pause, stop() still sends
        // END_STREAM without stopping the recorder again.
        if (isRunning) isPaused = true
        // A second pause leaves isPaused true, because isPaused is only set, never cleared, here.
        isRunning = false
        recorder?.stopRecording(options)
    }

    /**
     * Stops audio recording and data transmission.
     */
    fun stop(options: SharedStopOptions = SharedStopOptions()) {
        val wasRunning = isRunning
        // A second stop, or a stop before start, returns here without sending END_STREAM.
        if (!wasRunning && !isPaused) return
        isRunning = false
        isPaused = false
        // After a pause the recorder is already stopped, so it is stopped again only when running.
        if (wasRunning) recorder?.stopRecording(options)
        // Clearing mute means the next start streams audio again.
        isMuted = false

        try {
            runBlocking { websocket.sendMessage(endStreamJson()) }
        } catch (e: Exception) {
            d(e) { "\ud83c\udf10\u274c Failed to send END_STREAM" }
            handleError("SOCKET_ERROR_ENDING_STREAM: ${e.message}")
        }
    }

    @Throws(InterruptedException::class)
    fun destroy() {
        isRunning = false
        isPaused = false
        isMuted = false
        // Listeners are cleared before the disconnect, so no callbacks fire during teardown.
        onStreamingStartedListener = null
        onSpeechVolumeChangedListener = null
        onMessageListener = null
        onErrorListener = null

        recorder?.release()
        // After this, start fails with AUDIO_RECORD_INITIALIZATION_ERROR until initialize is
        // called again.
        recorder = null

        runBlocking { websocket.disconnect() }
    }

    fun mute() {
        d { "\ud83c\udfa4\ud83d\udd07 Muting mic (dropping audio)" }
        // Muting only drops chunks in onAudioData; the recorder keeps running.
        isMuted = true
    }

    fun unmute() {
        d { "\ud83c\udfa4\ud83d\udd08 Un-muting mic" }
        isMuted = false
    }

    internal fun onAudioData(data: ByteArray) {
        // Muted chunks are neither sent nor measured, so the volume listener gets no updates while
        // muted.
        if (!isMuted) {
            try {
                runBlocking { websocket.sendBinaryMessage(data) }
            } catch (e: Exception) {
                d(e) { "\ud83c\udf10\u274c Failed to send audio data" }
                handleError("SOCKET_ERROR_SENDING_DATA: ${e.message}")
            }

            // Runs even after a failed send, when handleError has already reported the error.
            onSpeechVolumeChangedListener?.invoke(calculateVolume(data))
        }
    }

    internal fun onMessageReceived(message: String) {
        onMessageListener?.invoke(message)
    }

    /**
     * Handles errors.
     *
     * Follows the following algorithm:
     * 1. If running, stop the microphone
     * 2. Release the recorder
     * 3. Disconnect the socket
     * 4. Invoke onError
     */
    private fun handleError(errorMessage: String?) {
        // Stop recording if currently running
        if (isRunning) {
            try {
                // A failure here is logged and swallowed so that the release, the disconnect and
                // the listener call still happen.
                recorder?.stopRecording(SharedStopOptions(true))
            } catch (e: Exception) {
                d(e) { "\ud83c\udfa4\u274c Failed to stop recorder" }
            }
            isRunning = false
        }
        // Clearing isPaused makes a later stop() return early instead of sending END_STREAM.
        isPaused = false

        // Release resources
        recorder?.release()
        recorder = null

        // Blocks the calling thread until the disconnect finishes.
        runBlocking { websocket.disconnect() }

        // Notify error listener
        onErrorListener?.invoke(errorMessage)
    }

}
