/*
 * Holds reading and review statistics for one QuranId as a mutable, serializable record of
 * nullable timestamps, counters, averages and per-review lists, with no logic of its own.
 */
package ai.zenvovo.shared.stats

import ai.zenvovo.shared.wird.QuranId
import ai.zenvovo.shared.wird.nowMs
import kotlinx.serialization.Serializable

/**
 * Every field but id has a default, so a fresh record starts with zero counts, empty lists and
 * null times, while updatedAt and maxSessionUpdatedAt take nowMs() whenever an instance is built,
 * or decoded without those fields.
 */
@Serializable
data class QuranIdStats<T: QuranId> (
    val id: T,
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
) {

}
