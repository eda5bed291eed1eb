package ai.zenvovo.shared.mic

/** Thrown when the audio recorder cannot be initialized or used. */
class RecorderInitializationException : MicStreamException {
    /**
     * Without a reason the message is just the code; with one it is "code: reason".
     */
    constructor() : super(AUDIO_RECORD_INITIALIZATION_ERROR)
    constructor(reason: String) : super("$AUDIO_RECORD_INITIALIZATION_ERROR: $reason")
}
