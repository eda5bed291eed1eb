/*
 * Serializable record of one word with start and end times, a position type and an optional
 * position.
 */
package ai.zenvovo.shared.wird

import kotlinx.serialization.Serializable

@Serializable
data class RecitationSessionState(
    val type: PositionTypes,
    val startTime: Int,
    val endTime: Int,
    val word: String,
    val position: Position? = null,
)
