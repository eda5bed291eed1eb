package ai.zenvovo.shared.srs

import fsrs.Rating
import fsrs.State
import kotlinx.serialization.Serializable

/**
 * Log entry of a single FSRS rating event.
 */
@Serializable
data class SrsRecordLog(
    // State and rating are serialized as their integer values.
    @Serializable(with = StateAsIntSerializer::class)
    val state: State,
    @Serializable(with = RatingAsIntSerializer::class)
    val rating: Rating,
    val due: Long,
    val stability: Double,
    val difficulty: Double,
    val elapsedDays: Double,
    val lastElapsedDays: Double,
    val scheduledDays: Double,
    val review: Long,
    val learningSteps: Int = 0,
)
