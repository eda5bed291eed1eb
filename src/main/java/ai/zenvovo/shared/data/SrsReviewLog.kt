/*
 * Holds one row of the srsReviewLog table as an immutable value: scheduling numbers, source fields
 * and JSON snapshots of the log and the card. Adapter groups the converters between the Int fields
 * and the Long values stored in the table.
 */
package ai.zenvovo.shared.data

import app.cash.sqldelight.ColumnAdapter

data class SrsReviewLog(
    val id: String,
    val itemType: String,
    val itemId: Int,
    val reviewAt: Long,
    val ordinal: Int,
    val rating: Int,
    val previousState: Int?,
    val nextState: Int,
    val previousDueAt: Long?,
    val nextDueAt: Long,
    val stability: Double,
    val difficulty: Double,
    val elapsedDays: Double,
    val scheduledDays: Double,
    val reps: Int,
    val lapses: Int,
    val sourceType: String,
    val sourceId: String?,
    val logJson: String,
    val cardJson: String
) {
    /**
     * previousState is nullable, but its adapter takes non-null values, so callers must encode it
     * only when a value is present.
     */
    class Adapter(
        val itemIdAdapter: ColumnAdapter<Int, Long>,
        val ordinalAdapter: ColumnAdapter<Int, Long>,
        val ratingAdapter: ColumnAdapter<Int, Long>,
        val previousStateAdapter: ColumnAdapter<Int, Long>,
        val nextStateAdapter: ColumnAdapter<Int, Long>,
        val repsAdapter: ColumnAdapter<Int, Long>,
        val lapsesAdapter: ColumnAdapter<Int, Long>
    )
}
