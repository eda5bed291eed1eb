/*
 * Serializable pairing of goal progress entries with active-round wird ids.
 */
package ai.zenvovo.shared.wird

import kotlinx.serialization.Serializable

@Serializable
data class WirdProgressPreview(
	val goals: List<WirdProgressInfo>,
	val activeRoundWirdIds: List<String>,
)
