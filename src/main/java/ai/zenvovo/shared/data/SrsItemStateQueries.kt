/*
 * Reads and writes rows of the srsItemState table, where each row holds one item's
 * review-scheduling fields (due time, stability, difficulty, reps, lapses and similar) plus a card
 * JSON string. The read methods return Query objects that run their SQL on the driver each time
 * they are executed. Each query maps cursor columns by position through a mapper the caller
 * supplies, and a convenience overload builds a ready-made row type. Int-typed columns pass
 * through the adapter's encode and decode pairs to and from the driver's Long. Both write methods
 * notify listeners registered under "srsItemState", so live queries on this table re-run after
 * every insert or delete.
 */
package ai.zenvovo.shared.data

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * The adapter converts itemId, state, reps, lapses and lastRating between Int and the Long stored
 * in the database, and it must be used in both directions so that values round-trip.
 */
public class SrsItemStateQueries(
  driver: SqlDriver,
  private val srsItemStateAdapter: SrsItemState.Adapter,
) : TransacterImpl(driver) {
  /**
   * Cursor index i is the i-th column of the SELECT in SelectAllQuery, so the column list and this
   * mapping must change together. Non-null columns are read with !!, so a NULL in one of them
   * throws NullPointerException. Nullable columns pass null straight through, and lastRating is
   * decoded only when it is present.
   */
  public fun <T : Any> selectAll(itemType: String, mapper: (
    itemType: String,
    itemId: Int,
    dueAt: Long,
    state: Int,
    stability: Double,
    difficulty: Double,
    elapsedDays: Double,
    scheduledDays: Double,
    reps: Int,
    lapses: Int,
    lastReviewAt: Long?,
    lastRating: Int?,
    isColdStart: Boolean,
    pageFraction: Double?,
    todayProgress: Double?,
    progressDate: String?,
    updatedAt: Long,
    cardJson: String,
  ) -> T): Query<T> = SelectAllQuery(itemType) { cursor ->
    mapper(
      cursor.getString(0)!!,
      srsItemStateAdapter.itemIdAdapter.decode(cursor.getLong(1)!!),
      cursor.getLong(2)!!,
      srsItemStateAdapter.stateAdapter.decode(cursor.getLong(3)!!),
      cursor.getDouble(4)!!,
      cursor.getDouble(5)!!,
      cursor.getDouble(6)!!,
      cursor.getDouble(7)!!,
      srsItemStateAdapter.repsAdapter.decode(cursor.getLong(8)!!),
      srsItemStateAdapter.lapsesAdapter.decode(cursor.getLong(9)!!),
      cursor.getLong(10),
      cursor.getLong(11)?.let { srsItemStateAdapter.lastRatingAdapter.decode(it) },
      cursor.getBoolean(12)!!,
      cursor.getDouble(13),
      cursor.getDouble(14),
      cursor.getString(15),
      cursor.getLong(16)!!,
      cursor.getString(17)!!
    )
  }

  /**
   * Builds SrsItemState from all 18 columns. The lambda names its first argument itemType_ so that
   * it does not shadow the method's itemType parameter.
   */
  public fun selectAll(itemType: String): Query<SrsItemState> = selectAll(itemType) { itemType_,
      itemId, dueAt, state, stability, difficulty, elapsedDays, scheduledDays, reps, lapses,
      lastReviewAt, lastRating, isColdStart, pageFraction, todayProgress, progressDate, updatedAt,
      cardJson ->
    SrsItemState(
      itemType_,
      itemId,
      dueAt,
      state,
      stability,
      difficulty,
      elapsedDays,
      scheduledDays,
      reps,
      lapses,
      lastReviewAt,
      lastRating,
      isColdStart,
      pageFraction,
      todayProgress,
      progressDate,
      updatedAt,
      cardJson
    )
  }

  /**
   * The mapper receives ten columns in the SELECT order of SelectCardByItemQuery, and lastReviewAt
   * is the only nullable one among them.
   */
  public fun <T : Any> selectCardByItem(
    itemType: String,
    itemId: Int,
    mapper: (
      state: Int,
      dueAt: Long,
      stability: Double,
      difficulty: Double,
      elapsedDays: Double,
      scheduledDays: Double,
      reps: Int,
      lapses: Int,
      lastReviewAt: Long?,
      cardJson: String,
    ) -> T,
  ): Query<T> = SelectCardByItemQuery(itemType, itemId) { cursor ->
    mapper(
      srsItemStateAdapter.stateAdapter.decode(cursor.getLong(0)!!),
      cursor.getLong(1)!!,
      cursor.getDouble(2)!!,
      cursor.getDouble(3)!!,
      cursor.getDouble(4)!!,
      cursor.getDouble(5)!!,
      srsItemStateAdapter.repsAdapter.decode(cursor.getLong(6)!!),
      srsItemStateAdapter.lapsesAdapter.decode(cursor.getLong(7)!!),
      cursor.getLong(8),
      cursor.getString(9)!!
    )
  }

  public fun selectCardByItem(itemType: String, itemId: Int): Query<SelectCardByItem> =
      selectCardByItem(itemType, itemId) { state, dueAt, stability, difficulty, elapsedDays,
      scheduledDays, reps, lapses, lastReviewAt, cardJson ->
    SelectCardByItem(
      state,
      dueAt,
      stability,
      difficulty,
      elapsedDays,
      scheduledDays,
      reps,
      lapses,
      lastReviewAt,
      cardJson
    )
  }

  /**
   * Arguments follow the column order of the INSERT statement. Whether an existing row is replaced
   * depends on the table's unique constraints.
   */
  public fun insertOrReplace(
    itemType: String,
    itemId: Int,
    dueAt: Long,
    state: Int,
    stability: Double,
    difficulty: Double,
    elapsedDays: Double,
    scheduledDays: Double,
    reps: Int,
    lapses: Int,
    lastReviewAt: Long?,
    lastRating: Int?,
    isColdStart: Boolean,
    pageFraction: Double?,
    todayProgress: Double?,
    progressDate: String?,
    updatedAt: Long,
    cardJson: String,
  ) {
    // The integer identifies this statement to the driver and is reused in notifyQueries. The
    // final 18 is the placeholder count, which must equal both the number of "?" and the number of
    // bind calls.
    driver.execute(-372280574, """
        |INSERT OR REPLACE INTO srsItemState(
        |  itemType, itemId, dueAt, state, stability, difficulty,
        |  elapsedDays, scheduledDays, reps, lapses,
        |  lastReviewAt, lastRating, isColdStart, pageFraction, todayProgress, progressDate, updatedAt, cardJson
        |) VALUES (
        |  ?, ?, ?, ?, ?, ?,
        |  ?, ?, ?, ?,
        |  ?, ?, ?, ?, ?, ?, ?, ?
        |)
        """.trimMargin(), 18) {
          // Bind indexes are zero-based and follow the INSERT column list, so index 17 is
          // cardJson.
          bindString(0, itemType)
          bindLong(1, srsItemStateAdapter.itemIdAdapter.encode(itemId))
          bindLong(2, dueAt)
          bindLong(3, srsItemStateAdapter.stateAdapter.encode(state))
          bindDouble(4, stability)
          bindDouble(5, difficulty)
          bindDouble(6, elapsedDays)
          bindDouble(7, scheduledDays)
          bindLong(8, srsItemStateAdapter.repsAdapter.encode(reps))
          bindLong(9, srsItemStateAdapter.lapsesAdapter.encode(lapses))
          bindLong(10, lastReviewAt)
          // A null lastRating binds SQL NULL without calling the adapter.
          bindLong(11, lastRating?.let { srsItemStateAdapter.lastRatingAdapter.encode(it) })
          bindBoolean(12, isColdStart)
          bindDouble(13, pageFraction)
          bindDouble(14, todayProgress)
          bindString(15, progressDate)
          bindLong(16, updatedAt)
          bindString(17, cardJson)
        }
    // Runs after the statement, so listeners re-query data that already reflects the write.
    notifyQueries(-372280574) { emit ->
      emit("srsItemState")
    }
  }

  /**
   * Removes every row with the given itemType. If none match, nothing is deleted, but listeners
   * are still notified.
   */
  public fun deleteAllByItemType(itemType: String) {
    driver.execute(-2010429340, """
        |DELETE FROM srsItemState
        |WHERE itemType = ?
        """.trimMargin(), 1) {
          bindString(0, itemType)
        }
    notifyQueries(-2010429340) { emit ->
      emit("srsItemState")
    }
  }

  /**
   * Listeners are attached per table name rather than per itemType. Because of this, any write to
   * srsItemState invalidates every instance of this query.
   */
  private inner class SelectAllQuery<out T : Any>(
    public val itemType: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("srsItemState", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("srsItemState", listener = listener)
    }

    /**
     * Executes the query fresh on each call using the itemType captured at construction. The 1 is
     * the parameter count.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-316202769, """
    |SELECT srsItemState.itemType, srsItemState.itemId, srsItemState.dueAt, srsItemState.state, srsItemState.stability, srsItemState.difficulty, srsItemState.elapsedDays, srsItemState.scheduledDays, srsItemState.reps, srsItemState.lapses, srsItemState.lastReviewAt, srsItemState.lastRating, srsItemState.isColdStart, srsItemState.pageFraction, srsItemState.todayProgress, srsItemState.progressDate, srsItemState.updatedAt, srsItemState.cardJson
    |FROM srsItemState
    |WHERE itemType = ?
    """.trimMargin(), mapper, 1) {
      bindString(0, itemType)
    }

    /**
     * A label used when the query is printed or logged.
     */
    override fun toString(): String = "SrsItemState.sq:selectAll"
  }

  /**
   * Captures itemType and itemId at construction. It shares the table-wide listener scheme of
   * SelectAllQuery.
   */
  private inner class SelectCardByItemQuery<out T : Any>(
    public val itemType: String,
    public val itemId: Int,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("srsItemState", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("srsItemState", listener = listener)
    }

    /**
     * The query can yield zero rows if no match exists. Callers choose how to treat that case
     * through the Query API.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-2079197140, """
    |SELECT state, dueAt, stability, difficulty, elapsedDays, scheduledDays, reps, lapses, lastReviewAt, cardJson
    |FROM srsItemState
    |WHERE itemType = ? AND itemId = ?
    """.trimMargin(), mapper, 2) {
      bindString(0, itemType)
      // itemId is encoded with the same adapter used on insert, so the comparison matches stored
      // values.
      bindLong(1, srsItemStateAdapter.itemIdAdapter.encode(itemId))
    }

    override fun toString(): String = "SrsItemState.sq:selectCardByItem"
  }
}
