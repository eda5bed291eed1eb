/*
 * Serializable audio settings: format, channels and sample rate are required; model, language and
 * three result options may be null.
 */
package ai.zenvovo.shared.mic

import kotlinx.serialization.Serializable

@Serializable
data class SharedSTTConfig(
    val fileFormat: String,
    val channels: Int,
    val sampleRate: Int,
    val modelName: String?,
    val languageCode: String?,
    val enableInterimResults: Boolean?,
    val enableWordTimeOffsets: Boolean?,
    val maxAlternatives: Int?,
)
