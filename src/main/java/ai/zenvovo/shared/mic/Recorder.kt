/*
 * Microphone recorder contract: initialize comes before startRecording, which streams PCM byte
 * chunks to the callback.
 */
package ai.zenvovo.shared.mic

interface Recorder {
    @Throws(RecorderInitializationException::class)
    fun initialize(config: SharedAudioConfig)
    @Throws(RecorderInitializationException::class)
    fun startRecording(onAudioData: (ByteArray) -> Unit)
    fun stopRecording(options: SharedStopOptions)
    fun release()
}
