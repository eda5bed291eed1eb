/*
 * Stores reading and review statistics for one item keyed by id as a serializable data class, with
 * fixed id, fractionOfPage and wordCount and mutable counters, averages, timestamps and history
 * lists.
 */
package ai.zenvovo.shared.stats

import ai.zenvovo.shared.wird.nowMs
import kotlinx.serialization.Serializable

/**
 * Defaults are evaluated per instance, so each object gets fresh empty lists and its own nowMs()
 * timestamps.
 */
@Serializable
data class AyahStats(
    val id: Int,
    val fractionOfPage: Double,
    val wordCount: Int,
    var memorizedAt: Long? = null,
    var lastReadAt: Long? = null,
    var lastReviewedAt: Long? = null,
    var readCount: Int = 0,
    var reviewCount: Int = 0,
    var mistakeCount: Int = 0,
    var mistakeWordCount: Int = 0,
    var ayahAccuracyAvg: Double = 0.0,
    var mistakeCountAvg: Double = 0.0,
    var wordAccuracyAvg: Double = 0.0,
    var mppAvg: Double = 0.0,
    var reviewGapDaysAvg: Double = 0.0,
    var reviewDates: MutableList<String> = mutableListOf(),
    var reviewTimes: MutableList<Long> = mutableListOf(),
    var mistakeCounts: MutableList<Int> = mutableListOf(),
    var mistakeWordCounts: MutableList<Int> = mutableListOf(),
    var reviewGapsDays: MutableList<Int> = mutableListOf(),
    var updatedAt: Long = nowMs(),
    var maxSessionUpdatedAt: Long = nowMs(),
)
