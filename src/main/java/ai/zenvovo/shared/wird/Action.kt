/*
 * Serializable set of three actions, encoded in JSON by their constant names.
 */
package ai.zenvovo.shared.wird

import kotlinx.serialization.Serializable

@Serializable
enum class Action {
    MEMORIZE,
    REVIEW,
    RECITE
}
