/*
 * Holds one id's reading, review and mistake statistics with its IdType, and a nested Adapter
 * groups the SQLDelight column adapters that turn its Int fields into Long columns and its IdType
 * into a String column.
 */
package ai.zenvovo.shared.data

import ai.zenvovo.shared.wird.IdType
import app.cash.sqldelight.ColumnAdapter

data class QuranIdStats(
    val id: Int,
    val type: IdType,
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
    val maxSessionUpdatedAt: Long,
    val updatedAt: Long,
) {
    /**
     * There is one adapter per converted column; the timestamps and averages have none, so they
     * map without conversion.
     */
    class Adapter(
        val idAdapter: ColumnAdapter<Int, Long>,
        val typeAdapter: ColumnAdapter<IdType, String>,
        val readCountAdapter: ColumnAdapter<Int, Long>,
        val reviewCountAdapter: ColumnAdapter<Int, Long>,
        val mistakeCountAdapter: ColumnAdapter<Int, Long>,
        val mistakeWordCountAdapter: ColumnAdapter<Int, Long>,
    )
}
