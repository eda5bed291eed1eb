/*
 * Keeps one cache row per iteration in the cachedWirdIteration table and checks whether that row
 * still matches the live session table. insertOrReplace and the two deletes each run one statement
 * and then notify listeners on cachedWirdIteration, so any observing query runs again. Both read
 * queries use the same validity test. The row must have the given iterationId and a createdAt no
 * earlier than minCreatedAt. Its stored sessionsCount, sessionsUpdatedAt and wirdUpdatedAt must
 * also equal values recomputed from the sessions in the window and from the caller's
 * wirdUpdatedAt. Because the reads also listen on the session table, a session change re-triggers
 * them.
 */
package ai.zenvovo.shared.data

import ai.zenvovo.shared.wird.AyahStats
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * Every read and write of sessionsCount and ayahStats goes through this adapter, so its encode and
 * decode must stay inverse to each other for stored rows to read back.
 */
public class CachedWirdIterationQueries(
  driver: SqlDriver,
  private val cachedWirdIterationAdapter: CachedWirdIteration.Adapter,
) : TransacterImpl(driver) {
  /**
   * The query is SELECT EXISTS, so it returns exactly one row holding 0 or 1, and the non-null
   * assertion on column 0 holds. For example, a row stored with sessionsCount 3 turns false once a
   * fourth matching session is saved.
   */
  public fun hasValidCacheByIterationId(
    iterationId: String,
    minCreatedAt: Long,
    iterationStartedAt: Long?,
    iterationEndedAt: Long?,
    includeRecitation: Boolean,
    action: String,
    includeOffPlatform: Boolean,
    includeReading: Boolean,
    includeListening: Boolean,
    wirdUpdatedAt: Long,
  ): Query<Boolean> = HasValidCacheByIterationIdQuery(iterationId, minCreatedAt, iterationStartedAt,
      iterationEndedAt, includeRecitation, action, includeOffPlatform, includeReading, includeListening,
      wirdUpdatedAt) { cursor ->
    cursor.getBoolean(0)!!
  }

  /**
   * Yields at most one row, because of LIMIT 1, and no row when the cache is stale. Columns are
   * read in SELECT order: column 4 is decoded from Long to Int, and column 6 stays null when no
   * ayah stats were stored. The caller must decode the raw JSON text.
   */
  public fun <T : Any> getValidCacheByIterationId(
    iterationId: String,
    minCreatedAt: Long,
    iterationStartedAt: Long?,
    iterationEndedAt: Long?,
    includeRecitation: Boolean,
    action: String,
    includeOffPlatform: Boolean,
    includeReading: Boolean,
    includeListening: Boolean,
    wirdUpdatedAt: Long,
    mapper: (
      iterationId: String,
      wirdId: String,
      createdAt: Long,
      wirdUpdatedAt: Long,
      sessionsCount: Int,
      sessionsUpdatedAt: Long,
      ayahStatsJson: String?,
    ) -> T,
  ): Query<T> = GetValidCacheByIterationIdQuery(iterationId, minCreatedAt, iterationStartedAt,
      iterationEndedAt, includeRecitation, action, includeOffPlatform, includeReading, includeListening,
      wirdUpdatedAt) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cachedWirdIterationAdapter.sessionsCountAdapter.decode(cursor.getLong(4)!!),
      cursor.getLong(5)!!,
      cursor.getString(6)
    )
  }

  /**
   * The lambda parameters carry underscores so they do not shadow the outer iterationId and
   * wirdUpdatedAt. The mapper only copies columns into GetValidCacheByIterationId.
   */
  public fun getValidCacheByIterationId(
    iterationId: String,
    minCreatedAt: Long,
    iterationStartedAt: Long?,
    iterationEndedAt: Long?,
    includeRecitation: Boolean,
    action: String,
    includeOffPlatform: Boolean,
    includeReading: Boolean,
    includeListening: Boolean,
    wirdUpdatedAt: Long,
  ): Query<GetValidCacheByIterationId> = getValidCacheByIterationId(iterationId, minCreatedAt,
      iterationStartedAt, iterationEndedAt, includeRecitation, action, includeOffPlatform,
      includeReading, includeListening, wirdUpdatedAt) { iterationId_, wirdId, createdAt, wirdUpdatedAt_, sessionsCount, sessionsUpdatedAt, ayahStatsJson ->
    GetValidCacheByIterationId(
      iterationId_,
      wirdId,
      createdAt,
      wirdUpdatedAt_,
      sessionsCount,
      sessionsUpdatedAt,
      ayahStatsJson
    )
  }

  /**
   * A row that conflicts on a unique or primary key is replaced, not duplicated. The row only
   * validates later if sessionsCount and sessionsUpdatedAt equal what the read queries' session
   * aggregate returns for the same filters; otherwise every validity check fails.
   */
  public fun insertOrReplace(
    iterationId: String,
    wirdId: String,
    createdAt: Long,
    wirdUpdatedAt: Long,
    sessionsCount: Int,
    sessionsUpdatedAt: Long,
    ayahStats: List<AyahStats?>?,
  ) {
    // The same numeric identifier keys this statement in the driver and in notifyQueries below.
    driver.execute(991901457, """
        |INSERT OR REPLACE INTO cachedWirdIteration(
        |    iterationId, wirdId,
        |    createdAt,
        |    wirdUpdatedAt,
        |    sessionsCount, sessionsUpdatedAt,
        |    ayahStats
        |) VALUES (
        |    ?, ?,
        |    ?,
        |    ?,
        |    ?, ?,
        |    ?
        |)
        """.trimMargin(), 7) {
          bindString(0, iterationId)
          bindString(1, wirdId)
          bindLong(2, createdAt)
          bindLong(3, wirdUpdatedAt)
          bindLong(4, cachedWirdIterationAdapter.sessionsCountAdapter.encode(sessionsCount))
          bindLong(5, sessionsUpdatedAt)
          // A null list binds SQL NULL. A non-null list, which may itself contain null entries, is
          // stored as the adapter's string encoding.
          bindString(6, ayahStats?.let { cachedWirdIterationAdapter.ayahStatsAdapter.encode(it) })
        }
    // Emitting cachedWirdIteration wakes every listener registered on that table, including both
    // read queries in this class.
    notifyQueries(991901457) { emit ->
      emit("cachedWirdIteration")
    }
  }

  /**
   * Deletes nothing if no row has this id, but listeners are still notified.
   */
  public fun deleteByIterationId(iterationId: String) {
    driver.execute(1282804239, """DELETE FROM cachedWirdIteration WHERE iterationId = ?""", 1) {
          bindString(0, iterationId)
        }
    notifyQueries(1282804239) { emit ->
      emit("cachedWirdIteration")
    }
  }

  /**
   * Removes the cached rows for every iteration of the given wird in one statement.
   */
  public fun deleteByWirdId(wirdId: String) {
    driver.execute(-244601560, """DELETE FROM cachedWirdIteration WHERE wirdId = ?""", 1) {
          bindString(0, wirdId)
        }
    notifyQueries(-244601560) { emit ->
      emit("cachedWirdIteration")
    }
  }

  /**
   * Holds its arguments as fields so that execute can rebind them each time the query re-runs
   * after a table notification.
   */
  private inner class HasValidCacheByIterationIdQuery<out T : Any>(
    public val iterationId: String,
    public val minCreatedAt: Long,
    public val iterationStartedAt: Long?,
    public val iterationEndedAt: Long?,
    public val includeRecitation: Boolean,
    public val action: String,
    public val includeOffPlatform: Boolean,
    public val includeReading: Boolean,
    public val includeListening: Boolean,
    public val wirdUpdatedAt: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Registers on both tables, since a new, edited or deleted session changes the recomputed
     * count or latest updatedAt even when the cache row is untouched.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("cachedWirdIteration", "session", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("cachedWirdIteration", "session", listener = listener)
    }

    /**
     * The inner aggregate has no GROUP BY, so rs always returns exactly one row. With no matching
     * sessions it gives count 0 and, through COALESCE, updatedAt 0, which can match a row cached
     * for an empty window. Null window bounds fall back to the extreme 64-bit values, leaving that
     * side open. RECITE and OFF_PLATFORM sessions count only when their include flag is set and
     * the session is memorization or action equals 'RECITE'. READ and LISTEN sessions depend only
     * on their own flag.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-110265176, """
    |SELECT EXISTS (
    |  SELECT 1
    |  FROM cachedWirdIteration c
    |  WHERE c.iterationId = ? AND c.createdAt >= ? AND EXISTS(
    |    SELECT 1
    |    FROM (
    |      SELECT count(*) AS sessionsCount, COALESCE(max(s.updatedAt), 0) AS sessionsUpdatedAt
    |      FROM session s
    |      WHERE s.isDeleted = 0
    |        AND s.startedAt >= coalesce(?, -9223372036854775807)
    |        AND s.startedAt <= coalesce(?, 9223372036854775807)
    |        AND (
    |             (? AND s.sessionType = 'RECITE' AND (s.isMemorization = 1 OR ? = 'RECITE'))
    |          OR (? AND s.sessionType = 'OFF_PLATFORM' AND (s.isMemorization = 1 OR ? = 'RECITE'))
    |          OR (? AND s.sessionType = 'READ')
    |          OR (? AND s.sessionType = 'LISTEN')
    |        )
    |    ) AS rs
    |    WHERE c.sessionsCount = rs.sessionsCount
    |      AND c.sessionsUpdatedAt = rs.sessionsUpdatedAt
    |      AND c.wirdUpdatedAt = ?
    |  )
    |  LIMIT 1
    |) AS hasValidIterationCache
    """.trimMargin(), mapper, 11) {
      bindString(0, iterationId)
      bindLong(1, minCreatedAt)
      // Binding a null Long sends SQL NULL, which the coalesce in the query turns into the open
      // lower bound.
      bindLong(2, iterationStartedAt)
      bindLong(3, iterationEndedAt)
      bindBoolean(4, includeRecitation)
      bindString(5, action)
      bindBoolean(6, includeOffPlatform)
      // action is bound a second time because the SQL uses its placeholder once for RECITE
      // sessions and once for OFF_PLATFORM sessions.
      bindString(7, action)
      bindBoolean(8, includeReading)
      bindBoolean(9, includeListening)
      // Compared for equality, so any change to the wird's updatedAt invalidates the row.
      bindLong(10, wirdUpdatedAt)
    }

    override fun toString(): String = "CachedWirdIteration.sq:hasValidCacheByIterationId"
  }

  private inner class GetValidCacheByIterationIdQuery<out T : Any>(
    public val iterationId: String,
    public val minCreatedAt: Long,
    public val iterationStartedAt: Long?,
    public val iterationEndedAt: Long?,
    public val includeRecitation: Boolean,
    public val action: String,
    public val includeOffPlatform: Boolean,
    public val includeReading: Boolean,
    public val includeListening: Boolean,
    public val wirdUpdatedAt: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("cachedWirdIteration", "session", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("cachedWirdIteration", "session", listener = listener)
    }

    /**
     * Uses the same filter as the existence check but returns the row's columns. ayahStats is cast
     * to TEXT so the cursor reads it as a string whatever storage class it holds.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(72805484,
        """
    |SELECT c.iterationId, c.wirdId, c.createdAt, c.wirdUpdatedAt, c.sessionsCount, c.sessionsUpdatedAt,
    |  CAST(c.ayahStats AS TEXT) AS ayahStatsJson
    |FROM cachedWirdIteration c
    |WHERE c.iterationId = ? AND c.createdAt >= ? AND EXISTS(
    |  SELECT 1
    |  FROM (
    |    SELECT count(*) AS sessionsCount, COALESCE(max(s.updatedAt), 0) AS sessionsUpdatedAt
    |    FROM session s
    |    WHERE s.isDeleted = 0
    |      AND s.startedAt >= coalesce(?, -9223372036854775807)
    |      AND s.startedAt <= coalesce(?, 9223372036854775807)
    |      AND (
    |           (? AND s.sessionType = 'RECITE' AND (s.isMemorization = 1 OR ? = 'RECITE'))
    |        OR (? AND s.sessionType = 'OFF_PLATFORM' AND (s.isMemorization = 1 OR ? = 'RECITE'))
    |        OR (? AND s.sessionType = 'READ')
    |        OR (? AND s.sessionType = 'LISTEN')
    |      )
    |  ) AS rs
    |  WHERE c.sessionsCount = rs.sessionsCount
    |    AND c.sessionsUpdatedAt = rs.sessionsUpdatedAt
    |    AND c.wirdUpdatedAt = ?
    |)
    |LIMIT 1
    """.trimMargin(), mapper, 11) {
      bindString(0, iterationId)
      bindLong(1, minCreatedAt)
      bindLong(2, iterationStartedAt)
      bindLong(3, iterationEndedAt)
      bindBoolean(4, includeRecitation)
      bindString(5, action)
      bindBoolean(6, includeOffPlatform)
      bindString(7, action)
      bindBoolean(8, includeReading)
      bindBoolean(9, includeListening)
      bindLong(10, wirdUpdatedAt)
    }

    override fun toString(): String = "CachedWirdIteration.sq:getValidCacheByIterationId"
  }
}
