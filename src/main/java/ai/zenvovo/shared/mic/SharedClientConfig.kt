/*
 * Groups a client's app, device, user, session and audio settings, plus optional start and end
 * positions, into one immutable value that kotlinx.serialization can encode and decode.
 */
package ai.zenvovo.shared.mic

import kotlinx.serialization.Serializable

/**
 * Only recitationManagerVersion has a default, so it is the one property a decoder may find
 * missing and a caller may leave out; the other nullable properties must still be given, even if
 * only as null.
 */
@Serializable
data class SharedClientConfig(
    val appVersion: String,
    val audioConfig: SharedSTTConfig,
    val authToken: String?,
    val deviceId: String,
    val devicePlatform: String,
    val isMemorization: Boolean?,
    val isDiacritized: Boolean?,
    val isDualModel: Boolean?,
    val isInitialTargetRangeStrict: Boolean?,
    val isNewSttServer: Boolean?,
    val isStartPositionStrict: Boolean?,
    val startPosition: SharedPosition?,
    val endPosition: SharedPosition?,
    val recitationMode: String,
    val sessionId: String,
    val sessionGroupId: String?,
    val shouldCollectAudio: Boolean?,
    val shouldLabelAudio: Boolean?,
    val userId: String?,
    val isEphemeral: Boolean?,
    val recitationManagerVersion: String? = null,
)
