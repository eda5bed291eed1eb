/*
 * Runs typed SQL against the srsReviewLog table through a SqlDriver. Writes bind each argument by
 * position and convert Int fields through the shared SrsReviewLog.Adapter. Each write then
 * notifies listeners registered under the table name, so a live selectByItem query re-runs after
 * any insert, replace or delete. Reads hand each cursor row to a caller-supplied mapper.
 */
package ai.zenvovo.shared.data

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class SrsReviewLogQueries(
  driver: SqlDriver,
  private val srsReviewLogAdapter: SrsReviewLog.Adapter,
) : TransacterImpl(driver) {
  /**
   * Reads cursor indexes 0 to 2 in the SELECT's column order (reviewAt, cardJson, logJson). The !!
   * assumes none of these columns is null, so a null value throws while the row is mapped.
   */
  public fun <T : Any> selectByItem(
    itemType: String,
    itemId: Int,
    mapper: (
      reviewAt: Long,
      cardJson: String,
      logJson: String,
    ) -> T,
  ): Query<T> = SelectByItemQuery(itemType, itemId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!
    )
  }

  /**
   * Convenience overload that packs each row into a SelectByItem.
   */
  public fun selectByItem(itemType: String, itemId: Int): Query<SelectByItem> =
      selectByItem(itemType, itemId) { reviewAt, cardJson, logJson ->
    SelectByItem(
      reviewAt,
      cardJson,
      logJson
    )
  }

  /**
   * With INSERT OR REPLACE, a row that conflicts on a unique key is replaced rather than rejected.
   */
  public fun insertOrReplace(
    id: String,
    itemType: String,
    itemId: Int,
    reviewAt: Long,
    ordinal: Int,
    rating: Int,
    previousState: Int?,
    nextState: Int,
    previousDueAt: Long?,
    nextDueAt: Long,
    stability: Double,
    difficulty: Double,
    elapsedDays: Double,
    scheduledDays: Double,
    reps: Int,
    lapses: Int,
    sourceType: String,
    sourceId: String?,
    logJson: String,
    cardJson: String,
  ) {
    // The number identifies this statement to the driver. The 20 is the parameter count and must
    // match both the placeholders and bind indexes 0 to 19.
    driver.execute(840266932,
        """
        |INSERT OR REPLACE INTO srsReviewLog(
        |  id, itemType, itemId, reviewAt, ordinal, rating,
        |  previousState, nextState, previousDueAt, nextDueAt,
        |  stability, difficulty, elapsedDays, scheduledDays,
        |  reps, lapses, sourceType, sourceId, logJson, cardJson
        |) VALUES (
        |  ?, ?, ?, ?, ?, ?,
        |  ?, ?, ?, ?,
        |  ?, ?, ?, ?,
        |  ?, ?, ?, ?, ?, ?
        |)
        """.trimMargin(), 20) {
          bindString(0, id)
          bindString(1, itemType)
          bindLong(2, srsReviewLogAdapter.itemIdAdapter.encode(itemId))
          bindLong(3, reviewAt)
          bindLong(4, srsReviewLogAdapter.ordinalAdapter.encode(ordinal))
          bindLong(5, srsReviewLogAdapter.ratingAdapter.encode(rating))
          // A null previousState binds SQL NULL without reaching the adapter.
          bindLong(6, previousState?.let { srsReviewLogAdapter.previousStateAdapter.encode(it) }
              )
          bindLong(7, srsReviewLogAdapter.nextStateAdapter.encode(nextState))
          bindLong(8, previousDueAt)
          bindLong(9, nextDueAt)
          bindDouble(10, stability)
          bindDouble(11, difficulty)
          bindDouble(12, elapsedDays)
          bindDouble(13, scheduledDays)
          bindLong(14, srsReviewLogAdapter.repsAdapter.encode(reps))
          bindLong(15, srsReviewLogAdapter.lapsesAdapter.encode(lapses))
          bindString(16, sourceType)
          bindString(17, sourceId)
          bindString(18, logJson)
          bindString(19, cardJson)
        }
    // Tells every query listening on srsReviewLog that the table changed.
    notifyQueries(840266932) { emit ->
      emit("srsReviewLog")
    }
  }

  /**
   * Removes every log row of this type, whatever its itemId.
   */
  public fun deleteAllByItemType(itemType: String) {
    driver.execute(1431642390, """
        |DELETE FROM srsReviewLog
        |WHERE itemType = ?
        """.trimMargin(), 1) {
          bindString(0, itemType)
        }
    notifyQueries(1431642390) { emit ->
      emit("srsReviewLog")
    }
  }

  /**
   * The bound is inclusive: with fromReviewAt 1000, rows at 1000 and 1500 are deleted and a row at
   * 999 is kept.
   */
  public fun deleteByItemFromReviewAt(
    itemType: String,
    itemId: Int,
    fromReviewAt: Long,
  ) {
    driver.execute(1076970766, """
        |DELETE FROM srsReviewLog
        |WHERE itemType = ? AND itemId = ? AND reviewAt >= ?
        """.trimMargin(), 3) {
          bindString(0, itemType)
          bindLong(1, srsReviewLogAdapter.itemIdAdapter.encode(itemId))
          bindLong(2, fromReviewAt)
        }
    notifyQueries(1076970766) { emit ->
      emit("srsReviewLog")
    }
  }

  /**
   * Stores the arguments so that each re-execution after a change applies the same filter.
   */
  private inner class SelectByItemQuery<out T : Any>(
    public val itemType: String,
    public val itemId: Int,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Listens under the same table name the write methods notify, which is what makes this query
     * refresh.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("srsReviewLog", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("srsReviewLog", listener = listener)
    }

    /**
     * Within one item, rows come out in reviewAt order, and ordinal breaks ties between rows with
     * equal reviewAt.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-121237110,
        """
        |SELECT reviewAt, cardJson, logJson
        |FROM srsReviewLog
        |WHERE itemType = ? AND itemId = ?
        |ORDER BY reviewAt ASC, ordinal ASC
        """.trimMargin(), mapper, 2) {
          bindString(0, itemType)
          // itemId goes through the same adapter as on insert, so it compares against the stored
          // values.
          bindLong(1, srsReviewLogAdapter.itemIdAdapter.encode(itemId))
        }

    override fun toString(): String = "SrsReviewLog.sq:selectByItem"
  }
}
