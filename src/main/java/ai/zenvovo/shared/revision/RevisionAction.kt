package ai.zenvovo.shared.revision

import kotlinx.serialization.Serializable

/**
 * Actions that can be taken on a surah
 */
@Serializable
enum class RevisionAction {
    /**
     * Serialized by constant name, so renaming a value changes the encoded form.
     */
    ADVANCE,
    STAY,
    DROP,
    AGAIN,
}
