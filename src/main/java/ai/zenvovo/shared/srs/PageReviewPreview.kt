/*
 * Bundles one page-review attempt's values with its card, grade bands and optional pending review;
 * unlike PageReview, it is not marked serializable.
 */
package ai.zenvovo.shared.srs

/**
 * Only pendingReview and freshAttemptAt may be null.
 */
data class PageReviewPreview(
    val attemptMode: String,
    val baseProgress: Double,
    val baseWindowMistakes: Int,
    val dedupAyahIds: List<Int>,
    val memorizedRatio: Double,
    val completionTarget: Double,
    val memorizedAyahIds: List<Int>,
    val card: SrsRecordCard,
    val bands: GradeBands,
    val pendingReview: PendingReview?,
    val freshAttemptAt: Long?,
)
