/*
 * Implements the audio debug spec by translating between the AudioDebugFailureMode enum and
 * lowercase string keys. Setting a mode sends its key to AudioDebugManager, and reading the mode
 * maps the delegate's key back to the enum.
 */
package com.jalderix.nitro.zenvovo

import ai.zenvovo.shared.mic.AudioDebugManager
import androidx.annotation.Keep

@Keep
class HybridAudioDebugManager : HybridAudioDebugManagerSpec() {

    /**
     * AudioDebugManager is referenced without construction, so it is a single shared object, and
     * all instances of this class act on the same failure mode.
     */
    private val delegate = AudioDebugManager

    override fun setFailureMode(mode: AudioDebugFailureMode) {
        // This when has no else branch, so adding a new enum constant without a matching string
        // here stops compilation.
        val modeStr = when (mode) {
            AudioDebugFailureMode.NONE -> "none"
            AudioDebugFailureMode.AUDIO_SESSION -> "audio_session"
            AudioDebugFailureMode.AUDIO_QUEUE -> "audio_queue"
            AudioDebugFailureMode.BUFFER_ALLOCATION -> "buffer_allocation"
            AudioDebugFailureMode.QUEUE_START -> "queue_start"
            AudioDebugFailureMode.DURING_RECORDING -> "during_recording"
        }
        delegate.setFailureMode(modeStr)
    }

    override fun getCurrentFailureMode(): AudioDebugFailureMode {
        // Any unknown key, such as "audio-queue" with a hyphen, falls back to NONE instead of
        // throwing.
        return when (delegate.getCurrentFailureMode()) {
            "none" -> AudioDebugFailureMode.NONE
            "audio_session" -> AudioDebugFailureMode.AUDIO_SESSION
            "audio_queue" -> AudioDebugFailureMode.AUDIO_QUEUE
            "buffer_allocation" -> AudioDebugFailureMode.BUFFER_ALLOCATION
            "queue_start" -> AudioDebugFailureMode.QUEUE_START
            "during_recording" -> AudioDebugFailureMode.DURING_RECORDING
            else -> AudioDebugFailureMode.NONE
        }
    }

    /**
     * Follows the same order as the when branches, and a new array is built on each call.
     */
    override fun getAvailableFailureModes(): Array<AudioDebugFailureMode> {
        return arrayOf(
            AudioDebugFailureMode.NONE,
            AudioDebugFailureMode.AUDIO_SESSION,
            AudioDebugFailureMode.AUDIO_QUEUE,
            AudioDebugFailureMode.BUFFER_ALLOCATION,
            AudioDebugFailureMode.QUEUE_START,
            AudioDebugFailureMode.DURING_RECORDING
        )
    }
}
