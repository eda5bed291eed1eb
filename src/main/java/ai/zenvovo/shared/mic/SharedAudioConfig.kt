/*
 * Holds serializable audio settings; defaults are buffer 4096, 16000 Hz, 16 bits, one channel.
 */
package ai.zenvovo.shared.mic

import kotlinx.serialization.Serializable

/**
 * A missing field takes its default on decoding, but an explicit null stays null.
 */
@Serializable
data class SharedAudioConfig(
    val bufferSize: Int? = 4096,
    val sampleRate: Int? = 16000,
    val bitsPerChannel: Int? = 16,
    val channelsPerFrame: Int? = 1
)
