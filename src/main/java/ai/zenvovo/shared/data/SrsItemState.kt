/*
 * Holds one item's scheduling record (due time, state, stability, difficulty, review counts,
 * progress values and card text), plus adapters for the Int columns that the database stores as
 * Long.
 */
package ai.zenvovo.shared.data

import app.cash.sqldelight.ColumnAdapter

data class SrsItemState(
    val itemType: String,
    val itemId: Int,
    val dueAt: Long,
    val state: Int,
    val stability: Double,
    val difficulty: Double,
    val elapsedDays: Double,
    val scheduledDays: Double,
    val reps: Int,
    val lapses: Int,
    val lastReviewAt: Long?,
    val lastRating: Int?,
    val isColdStart: Boolean,
    val pageFraction: Double?,
    val todayProgress: Double?,
    val progressDate: String?,
    val updatedAt: Long,
    val cardJson: String,
) {
    /**
     * Each adapter converts one Int field (itemId, state, reps, lapses, lastRating) to and from
     * its Long column; no other field has an adapter here.
     */
    class Adapter(
        val itemIdAdapter: ColumnAdapter<Int, Long>,
        val stateAdapter: ColumnAdapter<Int, Long>,
        val repsAdapter: ColumnAdapter<Int, Long>,
        val lapsesAdapter: ColumnAdapter<Int, Long>,
        val lastRatingAdapter: ColumnAdapter<Int, Long>,
    )
}
