/*
 * Holds one wird row with its structured fields stored as text columns. The nested Adapter carries
 * one ColumnAdapter per such field, converting between the domain type and its stored string form
 * when rows are written or read.
 */
package ai.zenvovo.shared.data

import ai.zenvovo.shared.wird.Action
import ai.zenvovo.shared.wird.QuranQuantity
import ai.zenvovo.shared.wird.QuranRef
import ai.zenvovo.shared.wird.Schedule
import ai.zenvovo.shared.wird.WirdEditHistory
import ai.zenvovo.shared.wird.WirdIteration
import ai.zenvovo.shared.wird.WirdSettings
import app.cash.sqldelight.ColumnAdapter

data class Wird(
    val id: String,
    val name: String,
    val action: Action,
    val quantity: QuranQuantity,
    val range: QuranRef,
    val schedule: Schedule,
    val settings: WirdSettings,
    val isArchived: Boolean,
    val isDeleted: Boolean,
    val createdAt: Long,
    val updatedAt: Long,
    val iterations: List<WirdIteration>,
    val editHistory: List<WirdEditHistory>,
    val syncedAt: Long?
) {
    /**
     * Ids, names, booleans, longs and the nullable syncedAt need no adapter; only these seven
     * string-encoded columns do, including both lists.
     */
    class Adapter(
        val actionAdapter: ColumnAdapter<Action, String>,
        val quantityAdapter: ColumnAdapter<QuranQuantity, String>,
        val rangeAdapter: ColumnAdapter<QuranRef, String>,
        val scheduleAdapter: ColumnAdapter<Schedule, String>,
        val settingsAdapter: ColumnAdapter<WirdSettings, String>,
        val iterationsAdapter: ColumnAdapter<List<WirdIteration>, String>,
        val editHistoryAdapter: ColumnAdapter<List<WirdEditHistory>, String>
    )
}
