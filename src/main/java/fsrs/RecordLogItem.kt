package fsrs

/**
 * The card after a review and the log of that review.
 */
data class RecordLogItem(
    val card: Card,
    val log: ReviewLog,
)
