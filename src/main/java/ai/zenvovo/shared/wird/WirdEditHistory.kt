/*
 * Stores a WirdEdit with a Long validUntil value, serializable together as one record.
 */
package ai.zenvovo.shared.wird

import kotlinx.serialization.Serializable

@Serializable
data class WirdEditHistory(val validUntil: Long, val wird: WirdEdit)
