package ai.zenvovo.shared.mic

/**
 * Holds the audio failure mode a debug build asks the recorder to simulate, by name: "none",
 * "audio_session", "audio_queue", "buffer_allocation", "queue_start" or "during_recording".
 */
object AudioDebugManager {
    @Volatile
    private var failureMode = "none"

    fun setFailureMode(mode: String) {
        failureMode = mode
    }

    fun getCurrentFailureMode(): String = failureMode
}
