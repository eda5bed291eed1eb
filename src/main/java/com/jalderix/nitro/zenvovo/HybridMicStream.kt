/*
 * Adapts the shared microphone stream to the hybrid MicStream interface. Each call is forwarded to
 * the one SharedMicStream owned by this instance, after the bridge types are converted to their
 * shared counterparts. The private conversion functions at the bottom narrow numeric fields with
 * toInt and map nested configs and positions, keeping absent optional values as null. Listeners
 * pass through unchanged except the error listener, which is wrapped.
 */
package com.jalderix.nitro.zenvovo

import ai.zenvovo.shared.mic.SharedAudioConfig
import ai.zenvovo.shared.mic.SharedClientConfig
import ai.zenvovo.shared.mic.SharedMicStream
import ai.zenvovo.shared.mic.SharedPosition
import ai.zenvovo.shared.mic.SharedSTTConfig
import ai.zenvovo.shared.mic.SharedStopOptions

class HybridMicStream : HybridMicStreamSpec() {
    /**
     * This single delegate holds all stream state; this class keeps nothing of its own.
     */
    private val delegate = SharedMicStream()

    override fun initialize(
        apiURL: String,
        clientConfig: ClientConfig,
        audioOptions: AudioConfig,
    ) {
        // Both config objects are converted before forwarding, while apiURL passes through
        // unchanged.
        delegate.initialize(apiURL, clientConfig.toShared(), audioOptions.toShared())
    }

    override fun send(message: String) {
        delegate.send(message)
    }

    override fun pause(options: StopOptions) {
        // A null flag defaults to deactivating the session; stop uses the same rule.
        delegate.pause(SharedStopOptions(shouldDeactivateSession = options.shouldDeactivateSession ?: true))
    }

    override fun stop(options: StopOptions) {
        // Uses the same rule as pause, so a missing flag means the session is deactivated.
        delegate.stop(SharedStopOptions(shouldDeactivateSession = options.shouldDeactivateSession ?: true))
    }

    @Throws(InterruptedException::class)
    override fun destroy() {
        delegate.destroy()
    }

    override fun mute() {
        delegate.mute()
    }

    override fun unmute() {
        delegate.unmute()
    }

    /**
     * Each setter goes through the delegate's setter, so a second call replaces the earlier listener.
     */
    override fun setOnStreamingStartedListener(listener: (() -> Unit)?) {
        delegate.setOnStreamingStartedListener(listener)
    }

    override fun setOnSpeechVolumeChangedListener(listener: ((Double) -> Unit)?) {
        delegate.setOnSpeechVolumeChangedListener(listener)
    }

    override fun setOnMessageListener(listener: ((String) -> Unit)?) {
        delegate.setOnMessageListener(listener)
    }

    override fun setOnErrorListener(listener: ((String) -> Unit)?) {
        // A null error message reaches the hybrid listener as an empty string, and a null listener
        // is forwarded as null, not wrapped.
        delegate.setOnErrorListener(listener?.let { l -> { error -> l(error.orEmpty()) } })
    }
}

/**
 * Required numeric fields are narrowed with toInt, and optional ones use ?. so an absent
 * maxAlternatives, startPosition or endPosition stays null and is not given a default.
 */
private fun ClientConfig.toShared(): SharedClientConfig =
    SharedClientConfig(
        appVersion = appVersion,
        audioConfig = SharedSTTConfig(
            fileFormat = audioConfig.fileFormat,
            channels = audioConfig.channels.toInt(),
            sampleRate = audioConfig.sampleRate.toInt(),
            modelName = audioConfig.modelName,
            languageCode = audioConfig.languageCode,
            enableInterimResults = audioConfig.enableInterimResults,
            enableWordTimeOffsets = audioConfig.enableWordTimeOffsets,
            maxAlternatives = audioConfig.maxAlternatives?.toInt(),
        ),
        authToken = authToken,
        deviceId = deviceId,
        devicePlatform = devicePlatform,
        isMemorization = isMemorization,
        isDiacritized = isDiacritized,
        isDualModel = isDualModel,
        isInitialTargetRangeStrict = isInitialTargetRangeStrict,
        isNewSttServer = isNewSttServer,
        isStartPositionStrict = isStartPositionStrict,
        startPosition = startPosition?.toShared(),
        endPosition = endPosition?.toShared(),
        recitationMode = recitationMode,
        sessionId = sessionId,
        sessionGroupId = sessionGroupId,
        shouldCollectAudio = shouldCollectAudio,
        shouldLabelAudio = shouldLabelAudio,
        userId = userId,
        isEphemeral = isEphemeral,
        recitationManagerVersion = recitationManagerVersion,
    )

/**
 * Surah and ayah numbers are required and narrowed to Int; wordNumber is optional and stays null
 * when absent.
 */
private fun Position.toShared(): SharedPosition =
    SharedPosition(
        surahNumber = surahNumber.toInt(),
        ayahNumber = ayahNumber.toInt(),
        wordNumber = wordNumber?.toInt(),
    )

/**
 * Both buffer size and sample rate are optional and are forwarded as null when not set.
 */
private fun AudioConfig.toShared(): SharedAudioConfig =
    SharedAudioConfig(
        bufferSize = bufferSize?.toInt(),
        sampleRate = sampleRate?.toInt(),
    )
