package ai.zenvovo.shared.revision

import kotlinx.serialization.Serializable

/**
 * Bucket types for spaced repetition revision
 */
@Serializable
enum class RevisionBucketType {
    BUCKET_1,
    BUCKET_2,
    BUCKET_3,
    BUCKET_4;
    
    /**
     * Get the interval in days for this bucket type
     */
    fun getIntervalDays(baseCycleDays: Int): Int {
        // The interval is baseCycleDays times the bucket number: with 7 days the buckets give 7,
        // 14, 21 and 28.
        return when (this) {
            BUCKET_1 -> baseCycleDays
            BUCKET_2 -> baseCycleDays * 2
            BUCKET_3 -> baseCycleDays * 3
            BUCKET_4 -> baseCycleDays * 4
        }
    }
    
    /**
     * Get the next bucket type (Bucket 4 is terminal)
     */
    fun next(): RevisionBucketType {
        return when (this) {
            BUCKET_1 -> BUCKET_2
            BUCKET_2 -> BUCKET_3
            BUCKET_3 -> BUCKET_4
            BUCKET_4 -> BUCKET_4 // Bucket 4 is terminal
        }
    }
    
    /**
     * Get the previous bucket type (Bucket 1 is floor)
     */
    fun previous(): RevisionBucketType {
        return when (this) {
            BUCKET_1 -> BUCKET_1 // Bucket 1 is floor
            BUCKET_2 -> BUCKET_1
            BUCKET_3 -> BUCKET_2
            BUCKET_4 -> BUCKET_3
        }
    }
    
    /**
     * Check if this is the maximum bucket (Bucket 4)
     */
    fun isMaxBucket(): Boolean {
        // True exactly when next() would return the same bucket.
        return this == BUCKET_4
    }
}
