package ai.zenvovo.shared.srs

import fsrs.State
import kotlinx.serialization.Serializable

/**
 * A page's FSRS card as stored (times in epoch milliseconds). The JSON field names are read back
 * from stored card JSON, so they must stay stable.
 */
@Serializable
data class SrsRecordCard(
    // The state is serialized as its integer value.
    @Serializable(with = StateAsIntSerializer::class)
    val state: State,
    val due: Long,
    val stability: Double,
    val difficulty: Double,
    val elapsedDays: Double,
    val scheduledDays: Double,
    val reps: Int,
    val lapses: Int,
    val lastReview: Long?,
    val learningSteps: Int = 0,
)
