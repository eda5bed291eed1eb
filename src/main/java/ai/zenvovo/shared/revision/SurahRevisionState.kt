/*
 * Tracks one surah's spaced-revision state and derives its next state from a scored review.
 * processReview turns the score into an action through the settings, moves the bucket and success
 * streak, appends a history entry and schedules the next review from the completion time,
 * returning a new copy.
 */
package ai.zenvovo.shared.revision

import ai.zenvovo.shared.wird.millisecondsInDay
import ai.zenvovo.shared.wird.nowMs
import kotlinx.serialization.Serializable

@Serializable
data class SurahRevisionState(
    val surahNumber: Int,
    val bucketType: RevisionBucketType = RevisionBucketType.BUCKET_1,
    val nextReviewDate: Long = 0L,
    val consecutiveSuccesses: Int = 0,
    val history: List<SurahRevisionEntry> = emptyList()
) {
    /**
     * A fresh state keeps the default nextReviewDate of 0, so it is due for any non-negative time.
     */
    fun isOverdue(currentTime: Long = nowMs()): Boolean = currentTime >= nextReviewDate

    fun processReview(
        date: String,
        mppScore: Double,
        settings: RevisionSettings,
        completionTime: Long
    ): SurahRevisionState {
        val action = settings.getAction(mppScore)
        
        val nextBucket: RevisionBucketType
        val nextSuccesses: Int
        
        when (action) {
            RevisionAction.ADVANCE -> {
                val newTotal = consecutiveSuccesses + 1
                // The streak counts this review, so with 3 required and 2 prior successes this
                // review promotes and resets to 0. At the top bucket the streak keeps growing
                // instead.
                if (newTotal >= settings.requiredConsecutiveSuccesses && !bucketType.isMaxBucket()) {
                    nextBucket = bucketType.next()
                    nextSuccesses = 0
                } else {
                    nextBucket = bucketType
                    nextSuccesses = newTotal
                }
            }
            RevisionAction.STAY -> {
                nextBucket = bucketType
                nextSuccesses = 0
            }
            RevisionAction.DROP -> {
                nextBucket = bucketType.previous()
                nextSuccesses = 0
            }
            RevisionAction.AGAIN -> {
                nextBucket = RevisionBucketType.BUCKET_1
                nextSuccesses = 0
            }
        }

        // The entry stores the review date scheduled before this review, not the new one.
        val newEntry = SurahRevisionEntry(
            date,
            mppScore,
            action,
            settings,
            nextReviewDate
        )

        // Interval is days -> convert to ms
        val intervalMs = nextBucket.getIntervalDays(settings.baseCycleDays) * millisecondsInDay

        // The next date counts from completionTime, not from the old due date.
        return copy(
            bucketType = nextBucket,
            nextReviewDate = completionTime + intervalMs,
            consecutiveSuccesses = nextSuccesses,
            history = history + newEntry
        )
    }
}
