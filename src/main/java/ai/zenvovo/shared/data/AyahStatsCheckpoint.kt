/*
 * Data row pairing an Int-keyed AyahStats map with date, session, count and hash fields, plus
 * SQLDelight column converters for two of them.
 */
package ai.zenvovo.shared.data

import ai.zenvovo.shared.stats.AyahStats
import app.cash.sqldelight.ColumnAdapter

data class AyahStatsCheckpoint(
    val id: String,
    val ayahStatsJson: Map<Int, AyahStats>,
    val maxDate: String,
    val maxSessionUpdatedAt: Long,
    val maxSessionStartedAt: Long,
    val maxSessionId: String,
    val sessionsCount: Int,
    val createdAt: Long,
    val manualEntriesHash: Long
) {
    /**
     * Converts the stats map to and from a String column, and the Int sessions count to and from a
     * Long column.
     */
    class Adapter(
        val ayahStatsJsonAdapter: ColumnAdapter<Map<Int, AyahStats>, String>,
        val sessionsCountAdapter: ColumnAdapter<Int, Long>
    )
}
