/*
 * Holds one review (its time, rating and elapsed days) with the card snapshot from each of two
 * engines, either of which may be null.
 */
package ai.zenvovo.shared.srs

import kotlinx.serialization.Serializable

@Serializable
data class EngineReviewPair(
    val reviewAt: Long,
    val rating: Int,
    val elapsedDays: Double,
    val legacy: EngineCardSnapshot?,
    val fsrs6: EngineCardSnapshot?,
    val causes: List<String>,
)
