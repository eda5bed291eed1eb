/*
 * Converts the bridge's ClientConfig, Position and AudioConfig values into the shared mic
 * library's types, field by field. Numeric fields go through toInt(), and nullable ones through
 * ?.toInt(), so a missing value stays null. ClientConfig.toShared hands its positions to
 * Position.toShared.
 */
package com.jalderix.nitro.zenvovo

import ai.zenvovo.shared.mic.SharedAudioConfig
import ai.zenvovo.shared.mic.SharedClientConfig
import ai.zenvovo.shared.mic.SharedPosition
import ai.zenvovo.shared.mic.SharedSTTConfig

/**
 * The nested audioConfig is rebuilt as a SharedSTTConfig rather than passed through, and
 * startPosition or endPosition stay null when absent.
 */
internal fun ClientConfig.toShared(): SharedClientConfig = SharedClientConfig(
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
    isWarshEnabled = isWarshEnabled,
)

/**
 * wordNumber is optional and stays null when unset, while surah and ayah are always present.
 */
internal fun Position.toShared(): SharedPosition = SharedPosition(
    surahNumber = surahNumber.toInt(),
    ayahNumber = ayahNumber.toInt(),
    wordNumber = wordNumber?.toInt(),
)

/**
 * Only two fields carry over: bufferSize becomes bufferSizeFrames and sampleRate becomes
 * resampleToHz, each null when unset.
 */
internal fun AudioConfig.toShared(): SharedAudioConfig = SharedAudioConfig(
    bufferSizeFrames = bufferSize?.toInt(),
    resampleToHz = sampleRate?.toInt(),
)
