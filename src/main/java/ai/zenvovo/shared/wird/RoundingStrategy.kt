/*
 * Serializable enum of four rounding choices, each encoded by name.
 */
package ai.zenvovo.shared.wird

import kotlinx.serialization.Serializable

@Serializable
enum class RoundingStrategy {
    NONE,
    DOWN,
    NEAREST,
    UP,
}
