package ai.zenvovo.shared.wird

import kotlinx.serialization.Serializable

// Statuses in the state machine of a session.
@Serializable
enum class SessionStatus {
    /**
     * Encoded by constant name, so renaming one breaks decoding of earlier output.
     */
    LOCKED,
    DUE,
    DUE_LATE,
    COMPLETED,
    COMPLETED_LATE,
    MISSED,
}
