/*
 * Serializable iteration record; endedAt and endDate default to null when absent.
 */
package ai.zenvovo.shared.wird

import kotlinx.serialization.Serializable

@Serializable
data class WirdIteration(
    val id: String,
    val startedAt: Long,
    val startDate: String,
    val endedAt: Long? = null,
    val endDate: String? = null,
)
