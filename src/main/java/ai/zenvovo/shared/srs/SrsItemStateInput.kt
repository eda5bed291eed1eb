/*
 * Holds one item's persisted scheduling fields as plain values plus its card JSON; todayProgress
 * and progressDate default to null.
 */
package ai.zenvovo.shared.srs

data class SrsItemStateInput(
    val itemId: Int,
    val dueAt: Long,
    val state: Int,
    val stability: Double,
    val difficulty: Double,
    val elapsedDays: Double,
    val scheduledDays: Double,
    val reps: Int,
    val lapses: Int,
    val lastReviewAt: Long?,
    val lastRating: Int?,
    val isColdStart: Boolean,
    val pageFraction: Double?,
    val todayProgress: Double? = null,
    val progressDate: String? = null,
    val cardJson: String,
)
