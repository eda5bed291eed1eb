/*
 * Carries all fields of one review log entry: rating, state and due time before and after,
 * scheduling figures, source, and raw card and log JSON.
 */
package ai.zenvovo.shared.srs

data class SrsReviewLogInput(
    val id: String,
    val itemId: Int,
    val reviewAt: Long,
    val ordinal: Int,
    val rating: Int,
    val previousState: Int?,
    val nextState: Int,
    val previousDueAt: Long?,
    val nextDueAt: Long,
    val stability: Double,
    val difficulty: Double,
    val elapsedDays: Double,
    val scheduledDays: Double,
    val reps: Int,
    val lapses: Int,
    val sourceType: String,
    val sourceId: String?,
    val logJson: String,
    val cardJson: String,
)
