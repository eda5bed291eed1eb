package fsrslegacy

import kotlinx.datetime.Instant

/**
 * One review: the card's values before it (due is its last review, if any).
 */
data class ReviewLog(
    val rating: Rating,
    val state: State,
    val due: Instant,
    val stability: Double,
    val difficulty: Double,
    val elapsed_days: Double,
    val last_elapsed_days: Double,
    val scheduled_days: Double,
    val review: Instant,
)
