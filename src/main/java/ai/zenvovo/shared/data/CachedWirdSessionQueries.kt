/*
 * Reads and writes cached session rows through a SqlDriver, using the CachedWirdSession.Adapter
 * converters to turn typed arguments into bound SQL parameters. Each write runs one statement and
 * then calls notifyQueries with the table name. That reaches listeners the two query classes
 * register under the same name, so live queries re-run after any insert or delete. The query
 * classes only keep their arguments and build the SQL when executed.
 */
package ai.zenvovo.shared.data

import ai.zenvovo.shared.wird.SessionStatus
import ai.zenvovo.shared.wird.WirdSession

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class CachedWirdSessionQueries(
  driver: SqlDriver,
  private val cachedWirdSessionAdapter: CachedWirdSession.Adapter,
) : TransacterImpl(driver) {
  /**
   * Decodes each row's stored session back into a WirdSession; a null column value throws at the
   * non-null assertion.
   */
  public fun selectForTodaysProgress(
    iterationId: String,
    todayEnd: Long?,
    todayStart: Long?,
  ): Query<WirdSession> = SelectForTodaysProgressQuery(iterationId, todayEnd, todayStart) { cursor ->
    cachedWirdSessionAdapter.wirdSessionJsonAdapter.decode(cursor.getString(0)!!)
  }

  public fun selectJsonByIterationId(iterationId: String): Query<String> = SelectJsonByIterationIdQuery(iterationId) { cursor ->
    cursor.getString(0)!!
  }

  /**
   * INSERT OR REPLACE replaces any existing row that clashes with the new one on a unique
   * constraint instead of failing.
   */
  public fun insertOrReplace(
    id: String,
    iterationId: String,
    wirdId: String,
    idx: Int,
    plannedStartAt: Long?,
    plannedCompleteBy: Long?,
    status: SessionStatus?,
    wirdSessionJson: WirdSession,
    completedAt: Long?,
  ): Unit {
    driver.execute(
      1_247_647_672,
      """
      |INSERT OR REPLACE INTO cachedWirdSession(
      |    id,
      |    iterationId, wirdId, idx,
      |    plannedStartAt, plannedCompleteBy,
      |    status,
      |    wirdSessionJson,
      |    completedAt
      |) VALUES (
      |    ?,
      |    ?, ?, ?,
      |    ?, ?,
      |    ?,
      |    ?,
      |    ?
      |)
      """.trimMargin(),
      9
    ) {
      bindString(0, id)
      bindString(1, iterationId)
      bindString(2, wirdId)
      bindLong(3, cachedWirdSessionAdapter.idxAdapter.encode(idx))
      bindLong(4, plannedStartAt)
      bindLong(5, plannedCompleteBy)
      // A null status skips the adapter and is bound as SQL NULL, so such a row never matches the
      // status filters in selectForTodaysProgress.
      bindString(6, status?.let { cachedWirdSessionAdapter.statusAdapter.encode(it) })
      bindString(7, cachedWirdSessionAdapter.wirdSessionJsonAdapter.encode(wirdSessionJson))
      bindLong(8, completedAt)
    }
    notifyQueries(1_247_647_672) { emit ->
      emit("cachedWirdSession")
    }
  }

  /**
   * Removes every cached session of one iteration; listeners are notified even when no row
   * matched.
   */
  public fun deleteByIterationId(iterationId: String): Unit {
    driver.execute(-558_514_378, """DELETE FROM cachedWirdSession WHERE iterationId = ?""", 1) {
          bindString(0, iterationId)
        }
    notifyQueries(-558_514_378) { emit ->
      emit("cachedWirdSession")
    }
  }

  public fun deleteByWirdId(wirdId: String): Unit {
    driver.execute(-1_206_183_007, """DELETE FROM cachedWirdSession WHERE wirdId = ?""", 1) {
          bindString(0, wirdId)
        }
    notifyQueries(-1_206_183_007) { emit ->
      emit("cachedWirdSession")
    }
  }

  private inner class SelectForTodaysProgressQuery<out T : Any>(
    public val iterationId: String,
    public val todayEnd: Long?,
    public val todayStart: Long?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener): Unit {
      driver.addListener("cachedWirdSession", listener = listener)
    }

    override fun removeListener(listener: Listener): Unit {
      driver.removeListener("cachedWirdSession", listener = listener)
    }

    /**
     * Keeps sessions due by today's end that are still open, plus those completed inside
     * [todayStart, todayEnd]. For example, with todayStart 1000 and todayEnd 2000, a COMPLETED row
     * with plannedCompleteBy 1800 and completedAt 1500 is kept, but one with completedAt 900 is
     * not. A null todayEnd makes both comparisons NULL, so nothing is returned.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-917_923_764, """
        |SELECT wirdSessionJson
        |FROM cachedWirdSession
        |WHERE iterationId = ?
        |  AND plannedCompleteBy <= ?
        |  AND (
        |    status IN ('DUE', 'DUE_LATE')
        |    OR (status IN ('COMPLETED', 'COMPLETED_LATE') AND completedAt BETWEEN ? AND ?)
        |  )
        |ORDER BY idx
        """.trimMargin(), mapper, 4) {
          bindString(0, iterationId)
          // todayEnd is bound twice, as the plannedCompleteBy limit and as the upper BETWEEN
          // bound, to fill the four placeholders in order.
          bindLong(1, todayEnd)
          bindLong(2, todayStart)
          bindLong(3, todayEnd)
        }

    override fun toString(): String = "CachedWirdSession.sq:selectForTodaysProgress"
  }

  private inner class SelectJsonByIterationIdQuery<out T : Any>(
    public val iterationId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener): Unit {
      driver.addListener("cachedWirdSession", listener = listener)
    }

    override fun removeListener(listener: Listener): Unit {
      driver.removeListener("cachedWirdSession", listener = listener)
    }

    /**
     * Returns the stored session as raw text without decoding, in idx order.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1_537_583_747, """
        |SELECT CAST(wirdSessionJson AS TEXT) AS json
        |FROM cachedWirdSession
        |WHERE iterationId = ?
        |ORDER BY idx
        """.trimMargin(), mapper, 1) {
          bindString(0, iterationId)
        }

    override fun toString(): String = "CachedWirdSession.sq:selectJsonByIterationId"
  }
}
