/*
 * Stores and reads checkpoints of per-ayah statistics, each saved with the boundary session (id,
 * start time, last update time), a session count and a manual-entries hash. Reads decode the stats
 * column and the session count through the injected adapter, and writes encode them through it.
 * Every write tells listeners on the ayahStatsCheckpoint table to re-run their queries.
 * selectLatestValidCheckpoint checks each checkpoint against the live session table and returns
 * only one that is still consistent. cleanupOldCheckpoints trims the table after inserts.
 */
package ai.zenvovo.shared.data

import ai.zenvovo.shared.stats.AyahStats
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * The adapter turns the stats map into a stored string and back, and the Int session count into a
 * stored Long and back; every read and write of those two columns goes through it.
 */
public class AyahStatsCheckpointQueries(
  driver: SqlDriver,
  private val ayahStatsCheckpointAdapter: AyahStatsCheckpoint.Adapter,
) : TransacterImpl(driver) {
  /**
   * The mapper receives the columns by index in SELECT order. Each non-null assertion throws if a
   * column comes back NULL. The query is keyed to ayahStatsCheckpoint, so listeners re-run it
   * whenever a write in this class emits that table name.
   */
  public fun <T : Any> selectAll(
    mapper: (
      id: String,
      ayahStatsJson: Map<Int, AyahStats>,
      maxDate: String,
      maxSessionUpdatedAt: Long,
      maxSessionStartedAt: Long,
      maxSessionId: String,
      sessionsCount: Int,
      createdAt: Long,
      manualEntriesHash: Long,
    ) -> T,
  ): Query<T> = Query(-1914124947, arrayOf("ayahStatsCheckpoint"), driver, "AyahStatsCheckpoint.sq",
      "selectAll",
      "SELECT ayahStatsCheckpoint.id, ayahStatsCheckpoint.ayahStatsJson, ayahStatsCheckpoint.maxDate, ayahStatsCheckpoint.maxSessionUpdatedAt, ayahStatsCheckpoint.maxSessionStartedAt, ayahStatsCheckpoint.maxSessionId, ayahStatsCheckpoint.sessionsCount, ayahStatsCheckpoint.createdAt, ayahStatsCheckpoint.manualEntriesHash\nFROM ayahStatsCheckpoint") { cursor ->
    mapper(
      cursor.getString(0)!!,
      ayahStatsCheckpointAdapter.ayahStatsJsonAdapter.decode(cursor.getString(1)!!),
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!,
      cursor.getString(5)!!,
      ayahStatsCheckpointAdapter.sessionsCountAdapter.decode(cursor.getLong(6)!!),
      cursor.getLong(7)!!,
      cursor.getLong(8)!!
    )
  }

  public fun selectAll(): Query<AyahStatsCheckpoint> = selectAll { id, ayahStatsJson, maxDate,
      maxSessionUpdatedAt, maxSessionStartedAt, maxSessionId, sessionsCount, createdAt,
      manualEntriesHash ->
    AyahStatsCheckpoint(
      id,
      ayahStatsJson,
      maxDate,
      maxSessionUpdatedAt,
      maxSessionStartedAt,
      maxSessionId,
      sessionsCount,
      createdAt,
      manualEntriesHash
    )
  }

  /**
   * Leaves out the stats column, so the stored map is never decoded here; every index after id is
   * one lower than in selectAll.
   */
  public fun <T : Any> selectMetadata(
    mapper: (
      id: String,
      maxDate: String,
      maxSessionUpdatedAt: Long,
      maxSessionStartedAt: Long,
      maxSessionId: String,
      sessionsCount: Int,
      createdAt: Long,
      manualEntriesHash: Long,
    ) -> T,
  ): Query<T> = Query(1194962659, arrayOf("ayahStatsCheckpoint"), driver, "AyahStatsCheckpoint.sq",
      "selectMetadata",
      "SELECT id, maxDate, maxSessionUpdatedAt, maxSessionStartedAt, maxSessionId, sessionsCount, createdAt, manualEntriesHash\nFROM ayahStatsCheckpoint") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getString(4)!!,
      ayahStatsCheckpointAdapter.sessionsCountAdapter.decode(cursor.getLong(5)!!),
      cursor.getLong(6)!!,
      cursor.getLong(7)!!
    )
  }

  public fun selectMetadata(): Query<SelectMetadata> = selectMetadata { id, maxDate,
      maxSessionUpdatedAt, maxSessionStartedAt, maxSessionId, sessionsCount, createdAt,
      manualEntriesHash ->
    SelectMetadata(
      id,
      maxDate,
      maxSessionUpdatedAt,
      maxSessionStartedAt,
      maxSessionId,
      sessionsCount,
      createdAt,
      manualEntriesHash
    )
  }

  /**
   * Uses the same column layout as selectAll, but runs through SelectLatestValidCheckpointQuery,
   * which binds the hash and also listens for session changes.
   */
  public fun <T : Any> selectLatestValidCheckpoint(manualEntriesHash: Long, mapper: (
    id: String,
    ayahStatsJson: Map<Int, AyahStats>,
    maxDate: String,
    maxSessionUpdatedAt: Long,
    maxSessionStartedAt: Long,
    maxSessionId: String,
    sessionsCount: Int,
    createdAt: Long,
    manualEntriesHash: Long,
  ) -> T): Query<T> = SelectLatestValidCheckpointQuery(manualEntriesHash) { cursor ->
    mapper(
      cursor.getString(0)!!,
      ayahStatsCheckpointAdapter.ayahStatsJsonAdapter.decode(cursor.getString(1)!!),
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!,
      cursor.getString(5)!!,
      ayahStatsCheckpointAdapter.sessionsCountAdapter.decode(cursor.getLong(6)!!),
      cursor.getLong(7)!!,
      cursor.getLong(8)!!
    )
  }

  /**
   * The lambda names its last parameter manualEntriesHash_ so that the row value is not mixed up
   * with the function's manualEntriesHash argument.
   */
  public fun selectLatestValidCheckpoint(manualEntriesHash: Long): Query<AyahStatsCheckpoint> =
      selectLatestValidCheckpoint(manualEntriesHash) { id, ayahStatsJson, maxDate, maxSessionUpdatedAt, maxSessionStartedAt, maxSessionId, sessionsCount, createdAt, manualEntriesHash_ ->
    AyahStatsCheckpoint(
      id,
      ayahStatsJson,
      maxDate,
      maxSessionUpdatedAt,
      maxSessionStartedAt,
      maxSessionId,
      sessionsCount,
      createdAt,
      manualEntriesHash_
    )
  }

  /**
   * Under SQLite's INSERT OR REPLACE, an existing row that breaks a uniqueness constraint is
   * deleted and the new row takes its place, so calling this again with the same key overwrites
   * the row instead of failing.
   */
  public fun insertOrReplace(
    id: String,
    ayahStatsJson: Map<Int, AyahStats>,
    maxDate: String,
    maxSessionUpdatedAt: Long,
    maxSessionStartedAt: Long,
    maxSessionId: String,
    sessionsCount: Int,
    createdAt: Long,
    manualEntriesHash: Long,
  ) {
    driver.execute(-1122549504, """
        |INSERT OR REPLACE INTO ayahStatsCheckpoint(
        |  id, ayahStatsJson,
        |  maxDate, maxSessionUpdatedAt, maxSessionStartedAt, maxSessionId,
        |  sessionsCount, createdAt, manualEntriesHash
        |) VALUES (
        |  ?, ?,
        |  ?, ?, ?, ?,
        |  ?, ?, ?
        |)
        """.trimMargin(), 9) {
          // Bind indices start at 0 and follow the column list in the SQL; changing their order
          // would put values in the wrong columns.
          bindString(0, id)
          bindString(1, ayahStatsCheckpointAdapter.ayahStatsJsonAdapter.encode(ayahStatsJson))
          bindString(2, maxDate)
          bindLong(3, maxSessionUpdatedAt)
          bindLong(4, maxSessionStartedAt)
          bindString(5, maxSessionId)
          bindLong(6, ayahStatsCheckpointAdapter.sessionsCountAdapter.encode(sessionsCount))
          bindLong(7, createdAt)
          bindLong(8, manualEntriesHash)
        }
    // Runs after the write, so live queries on this table, including
    // SelectLatestValidCheckpointQuery, re-execute and see the new row.
    notifyQueries(-1122549504) { emit ->
      emit("ayahStatsCheckpoint")
    }
  }

  /**
   * Same statement as insertOrReplace, with the fields taken from a whole AyahStatsCheckpoint.
   */
  public fun insertFullAyahStatsCheckpointObject(ayahStatsCheckpoint: AyahStatsCheckpoint) {
    driver.execute(-129333017, """
        |INSERT OR REPLACE INTO ayahStatsCheckpoint(
        |  id, ayahStatsJson,
        |  maxDate, maxSessionUpdatedAt, maxSessionStartedAt, maxSessionId,
        |  sessionsCount, createdAt, manualEntriesHash
        |) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 9) {
          bindString(0, ayahStatsCheckpoint.id)
          bindString(1,
              ayahStatsCheckpointAdapter.ayahStatsJsonAdapter.encode(ayahStatsCheckpoint.ayahStatsJson))
          bindString(2, ayahStatsCheckpoint.maxDate)
          bindLong(3, ayahStatsCheckpoint.maxSessionUpdatedAt)
          bindLong(4, ayahStatsCheckpoint.maxSessionStartedAt)
          bindString(5, ayahStatsCheckpoint.maxSessionId)
          bindLong(6,
              ayahStatsCheckpointAdapter.sessionsCountAdapter.encode(ayahStatsCheckpoint.sessionsCount))
          bindLong(7, ayahStatsCheckpoint.createdAt)
          bindLong(8, ayahStatsCheckpoint.manualEntriesHash)
        }
    notifyQueries(-129333017) { emit ->
      emit("ayahStatsCheckpoint")
    }
  }

  /**
   * final_keep keeps, for each maxDate, the single row that no other row with that date beats. A
   * row wins on higher maxSessionUpdatedAt, then higher createdAt, then higher id. It then keeps
   * only the 10 newest dates. For example, rows for date D with (updated, created) of (5,1), (5,2)
   * and (4,9) keep only (5,2). Every row not kept is deleted, and on an empty table nothing
   * happens.
   */
  public fun cleanupOldCheckpoints() {
    driver.execute(863504752, """
        |WITH final_keep AS (
        |  SELECT a.id
        |  FROM ayahStatsCheckpoint a
        |  WHERE NOT EXISTS (
        |    SELECT 1
        |    FROM ayahStatsCheckpoint b
        |    WHERE b.maxDate = a.maxDate
        |      AND (
        |        b.maxSessionUpdatedAt > a.maxSessionUpdatedAt
        |        OR (b.maxSessionUpdatedAt = a.maxSessionUpdatedAt AND b.createdAt > a.createdAt)
        |        OR (b.maxSessionUpdatedAt = a.maxSessionUpdatedAt AND b.createdAt = a.createdAt AND b.id > a.id)
        |      )
        |  )
        |  ORDER BY a.maxDate DESC, a.maxSessionUpdatedAt DESC, a.createdAt DESC, a.id DESC
        |  LIMIT 10
        |)
        |DELETE FROM ayahStatsCheckpoint
        |WHERE id NOT IN (SELECT id FROM final_keep)
        """.trimMargin(), 0)
    // Tells listeners about the table even when the DELETE removed no rows.
    notifyQueries(863504752) { emit ->
      emit("ayahStatsCheckpoint")
    }
  }

  /**
   * A custom Query is needed here because this query takes a bound parameter and must listen to
   * two tables. An edit to a session can make a stored checkpoint invalid, so the query has to
   * re-run when sessions change.
   */
  private inner class SelectLatestValidCheckpointQuery<out T : Any>(
    public val manualEntriesHash: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Registers the listener on both ayahStatsCheckpoint and session, so a write to either table
     * re-runs the query.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("ayahStatsCheckpoint", "session", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("ayahStatsCheckpoint", "session", listener = listener)
    }

    /**
     * A checkpoint qualifies only if all four conditions hold. For example, a checkpoint with
     * sessionsCount 3 and maxSessionStartedAt 100 is rejected if a RECITE session that started at
     * 90 is later soft-deleted, because the count drops to 2. It is also rejected if any included
     * session gets an updatedAt above maxSessionUpdatedAt. COALESCE turns an empty set of sessions
     * into 0 instead of NULL. Among the checkpoints that qualify, the newest by createdAt wins,
     * and the result is empty if none qualify.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1532579607,
        """
        |SELECT c.id, c.ayahStatsJson, c.maxDate, c.maxSessionUpdatedAt, c.maxSessionStartedAt, c.maxSessionId, c.sessionsCount, c.createdAt, c.manualEntriesHash
        |FROM ayahStatsCheckpoint AS c
        |WHERE
        |  -- (1) Boundary session still exists, is active, RECITE, same startedAt, and was not edited after the checkpoint
        |  EXISTS (
        |    SELECT 1
        |    FROM session s
        |    WHERE s.id          = c.maxSessionId
        |      AND s.isDeleted   = 0
        |      AND s.sessionType = 'RECITE'
        |      AND s.startedAt   = c.maxSessionStartedAt
        |      AND s.updatedAt  <= c.maxSessionUpdatedAt
        |  )
        |  AND
        |  -- (2) Exactly sessionsCount RECITE sessions up to and including the boundary
        |  (
        |    SELECT COUNT(*)
        |    FROM session s2
        |    WHERE s2.isDeleted   = 0
        |      AND s2.sessionType = 'RECITE'
        |      AND s2.startedAt  <= c.maxSessionStartedAt
        |  ) = c.sessionsCount
        |  AND
        |  -- (3) None of the included sessions was edited after the checkpoint
        |  (
        |    SELECT COALESCE(MAX(s3.updatedAt), 0)
        |    FROM session s3
        |    WHERE s3.isDeleted   = 0
        |      AND s3.sessionType = 'RECITE'
        |      AND s3.startedAt  <= c.maxSessionStartedAt
        |  ) <= c.maxSessionUpdatedAt
        |  AND
        |  -- (4) Manual entries hash matches
        |  c.manualEntriesHash = ?
        |ORDER BY
        |  c.createdAt DESC
        |LIMIT 1
        """.trimMargin(), mapper, 1) {
      // manualEntriesHash is the only placeholder, in condition (4).
      bindLong(0, manualEntriesHash)
    }

    override fun toString(): String = "AyahStatsCheckpoint.sq:selectLatestValidCheckpoint"
  }
}
