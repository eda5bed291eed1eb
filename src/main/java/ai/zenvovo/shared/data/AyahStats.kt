/*
 * Holds one ayah's reading, review and mistake statistics as an immutable record, with a nested
 * holder of SQLDelight column adapters that convert between its Kotlin property types and stored
 * column types.
 */
package ai.zenvovo.shared.data

import app.cash.sqldelight.ColumnAdapter

/**
 * The three nullable timestamps can be null while the counters and averages are non-null.
 */
data class AyahStats(
    val id: Int,
    val fractionOfPage: Double,
    val wordCount: Int,
    val memorizedAt: Long?,
    val lastReadAt: Long?,
    val lastReviewedAt: Long?,
    val readCount: Int,
    val reviewCount: Int,
    val mistakeCount: Int,
    val mistakeWordCount: Int,
    val ayahAccuracyAvg: Double,
    val mistakeCountAvg: Double,
    val wordAccuracyAvg: Double,
    val mppAvg: Double,
    val reviewGapDaysAvg: Double,
    val reviewDates: List<String>,
    val reviewTimes: List<Long>,
    val mistakeCounts: List<Int>,
    val mistakeWordCounts: List<Int>,
    val reviewGapsDays: List<Int>,
    val maxSessionUpdatedAt: Long,
    val updatedAt: Long
) {
    /**
     * Int properties are stored as Long columns and list properties as String columns. Long and
     * Double properties have no adapter here.
     */
    class Adapter(
        val idAdapter: ColumnAdapter<Int, Long>,
        val wordCountAdapter: ColumnAdapter<Int, Long>,
        val readCountAdapter: ColumnAdapter<Int, Long>,
        val reviewCountAdapter: ColumnAdapter<Int, Long>,
        val mistakeCountAdapter: ColumnAdapter<Int, Long>,
        val mistakeWordCountAdapter: ColumnAdapter<Int, Long>,
        val reviewDatesAdapter: ColumnAdapter<List<String>, String>,
        val reviewTimesAdapter: ColumnAdapter<List<Long>, String>,
        val mistakeCountsAdapter: ColumnAdapter<List<Int>, String>,
        val mistakeWordCountsAdapter: ColumnAdapter<List<Int>, String>,
        val reviewGapsDaysAdapter: ColumnAdapter<List<Int>, String>
    )
}
