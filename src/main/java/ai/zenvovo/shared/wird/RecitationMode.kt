/*
 * Serializable set of recitation modes, encoded by constant name.
 */
package ai.zenvovo.shared.wird

import kotlinx.serialization.Serializable

@Serializable
enum class RecitationMode {
    CORRECTION,
    DETECTION,
    FOLLOW_ALONG,
    SEARCH,
    TEST,
}
