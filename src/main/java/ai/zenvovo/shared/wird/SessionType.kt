package ai.zenvovo.shared.wird

import kotlinx.serialization.Serializable

/**
 * Type of a training session.
 */
@Serializable
enum class SessionType {
    /**
     * Encoded by constant name, so renaming one breaks decoding of earlier output.
     */
    RECITE, READ, LISTEN,
    OFF_PLATFORM,
}
