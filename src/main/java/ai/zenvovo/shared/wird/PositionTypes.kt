/*
 * Four serializable position kinds; no behavior is attached to them here.
 */
package ai.zenvovo.shared.wird

import kotlinx.serialization.Serializable

@Serializable
enum class PositionTypes {
    POSITION,
    SPECIAL_CASE,
    IDENTIFYING,
    FAILURE,
}
