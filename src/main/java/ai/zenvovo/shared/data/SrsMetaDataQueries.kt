/*
 * Stores and reads one row of metadata per scope in the srsMetaData table through a SQLDelight
 * SqlDriver. Reads go through SelectByScopeQuery, which binds the scope and selects 17 columns in
 * a fixed order. The selectByScope mapper turns each cursor row into values, decoding three Int
 * columns from stored Longs through the adapters. Writes encode those same columns back to Long,
 * then emit "srsMetaData". Queries registered on that table name then re-run. The column order in
 * the SELECT, the binding indices and the mapper must all stay in step.
 */
package ai.zenvovo.shared.data

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

class SrsMetaDataQueries(
  driver: SqlDriver,
  private val srsMetaDataAdapter: SrsMetaData.Adapter,
) : TransacterImpl(driver) {
  /**
   * Cursor indices 0 to 16 follow the SELECT column list. Every column except indices 11 and 12
   * (sessionsBoundaryId, maxDate) is asserted non-null with !!, so a NULL stored there throws
   * NullPointerException while mapping.
   */
  public fun <T : Any> selectByScope(scope: String, mapper: (
    scope: String,
    schemaVersion: Int,
    algorithmVersion: String,
    settingsHash: String,
    memorizedAyahsHash: String,
    rememorizeLogHash: String,
    rememorizeLogSource: String,
    timezoneId: String,
    sessionsCount: Int,
    sessionsMaxUpdatedAt: Long,
    sessionsMaxStartedAt: Long,
    sessionsBoundaryId: String?,
    maxDate: String?,
    rememorizeLogLength: Int,
    createdAt: Long,
    updatedAt: Long,
    status: String
  ) -> T): Query<T> = SelectByScopeQuery(scope) { cursor ->
    mapper(
      cursor.getString(0)!!,
      srsMetaDataAdapter.schemaVersionAdapter.decode(cursor.getLong(1)!!),
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7)!!,
      srsMetaDataAdapter.sessionsCountAdapter.decode(cursor.getLong(8)!!),
      cursor.getLong(9)!!,
      cursor.getLong(10)!!,
      cursor.getString(11),
      cursor.getString(12),
      srsMetaDataAdapter.rememorizeLogLengthAdapter.decode(cursor.getLong(13)!!),
      cursor.getLong(14)!!,
      cursor.getLong(15)!!,
      cursor.getString(16)!!
    )
  }

  /**
   * Builds SrsMetaData from the mapped values; the lambda names its first value scope_ so it does
   * not shadow the scope argument.
   */
  public fun selectByScope(scope: String): Query<SrsMetaData> = selectByScope(scope) { scope_,
      schemaVersion, algorithmVersion, settingsHash, memorizedAyahsHash, rememorizeLogHash,
      rememorizeLogSource, timezoneId, sessionsCount, sessionsMaxUpdatedAt, sessionsMaxStartedAt,
      sessionsBoundaryId, maxDate, rememorizeLogLength, createdAt, updatedAt, status ->
    SrsMetaData(
      scope_,
      schemaVersion,
      algorithmVersion,
      settingsHash,
      memorizedAyahsHash,
      rememorizeLogHash,
      rememorizeLogSource,
      timezoneId,
      sessionsCount,
      sessionsMaxUpdatedAt,
      sessionsMaxStartedAt,
      sessionsBoundaryId,
      maxDate,
      rememorizeLogLength,
      createdAt,
      updatedAt,
      status
    )
  }

  /**
   * With INSERT OR REPLACE, a row that conflicts on a unique key is deleted and this one inserted.
   * Every column, createdAt included, then takes the value passed here, so callers must pass any
   * value they want kept.
   */
  public fun insertOrReplace(
    scope: String,
    schemaVersion: Int,
    algorithmVersion: String,
    settingsHash: String,
    memorizedAyahsHash: String,
    rememorizeLogHash: String,
    rememorizeLogSource: String,
    timezoneId: String,
    sessionsCount: Int,
    sessionsMaxUpdatedAt: Long,
    sessionsMaxStartedAt: Long,
    sessionsBoundaryId: String?,
    maxDate: String?,
    rememorizeLogLength: Int,
    createdAt: Long,
    updatedAt: Long,
    status: String,
  ) {
    // The integer is the statement's identifier for the driver and is reused by notifyQueries
    // below; 17 is the number of placeholders bound.
    driver.execute(-17119003, """
        |INSERT OR REPLACE INTO srsMetaData(
        |  scope, schemaVersion, algorithmVersion,
        |  settingsHash, memorizedAyahsHash, rememorizeLogHash, rememorizeLogSource,
        |  timezoneId, sessionsCount, sessionsMaxUpdatedAt, sessionsMaxStartedAt,
        |  sessionsBoundaryId, maxDate, rememorizeLogLength, createdAt, updatedAt, status
        |) VALUES (
        |  ?, ?, ?,
        |  ?, ?, ?, ?,
        |  ?, ?, ?, ?,
        |  ?, ?, ?, ?, ?, ?
        |)
        """.trimMargin(), 17) {
          // Bind indices are zero-based in placeholder order. Nullable strings at 11 and 12 bind
          // as SQL NULL, and Int fields pass through their adapters' encode to become Longs.
          bindString(0, scope)
          bindLong(1, srsMetaDataAdapter.schemaVersionAdapter.encode(schemaVersion))
          bindString(2, algorithmVersion)
          bindString(3, settingsHash)
          bindString(4, memorizedAyahsHash)
          bindString(5, rememorizeLogHash)
          bindString(6, rememorizeLogSource)
          bindString(7, timezoneId)
          bindLong(8, srsMetaDataAdapter.sessionsCountAdapter.encode(sessionsCount))
          bindLong(9, sessionsMaxUpdatedAt)
          bindLong(10, sessionsMaxStartedAt)
          bindString(11, sessionsBoundaryId)
          bindString(12, maxDate)
          bindLong(13, srsMetaDataAdapter.rememorizeLogLengthAdapter.encode(rememorizeLogLength))
          bindLong(14, createdAt)
          bindLong(15, updatedAt)
          bindString(16, status)
        }
    // Listeners added by SelectByScopeQuery under "srsMetaData" are told to refresh only after the
    // write has executed.
    notifyQueries(-17119003) { emit ->
      emit("srsMetaData")
    }
  }

  /**
   * Changes only status and updatedAt. When no row has the given scope, nothing is updated and no
   * error is raised, yet listeners are still notified.
   */
  public fun updateStatus(
    status: String,
    updatedAt: Long,
    scope: String,
  ) {
    driver.execute(-1540448018, """
        |UPDATE srsMetaData
        |SET status = ?, updatedAt = ?
        |WHERE scope = ?
        """.trimMargin(), 3) {
          bindString(0, status)
          bindLong(1, updatedAt)
          bindString(2, scope)
        }
    notifyQueries(-1540448018) { emit ->
      emit("srsMetaData")
    }
  }

  /**
   * Inner class so it shares the outer driver; each execution binds the scope it was created with.
   */
  private inner class SelectByScopeQuery<out T : Any>(
    public val scope: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Registers by table name, matching the name emitted by insertOrReplace and updateStatus.
     */
    override fun addListener(listener: Listener): Unit = driver.addListener("srsMetaData",
        listener = listener)

    override fun removeListener(listener: Listener): Unit = driver.removeListener("srsMetaData",
        listener = listener)

    /**
     * Runs the single-parameter SELECT and hands the cursor to the caller-supplied mapper; an
     * unknown scope yields zero rows rather than an error.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-362798290,
        """
        |SELECT srsMetaData.scope, srsMetaData.schemaVersion, srsMetaData.algorithmVersion, srsMetaData.settingsHash, srsMetaData.memorizedAyahsHash, srsMetaData.rememorizeLogHash, srsMetaData.rememorizeLogSource, srsMetaData.timezoneId, srsMetaData.sessionsCount, srsMetaData.sessionsMaxUpdatedAt, srsMetaData.sessionsMaxStartedAt, srsMetaData.sessionsBoundaryId, srsMetaData.maxDate, srsMetaData.rememorizeLogLength, srsMetaData.createdAt, srsMetaData.updatedAt, srsMetaData.status
        |FROM srsMetaData
        |WHERE scope = ?
        """.trimMargin(), mapper, 1) {
          bindString(0, scope)
        }

    /**
     * Label shown when the query is printed or logged.
     */
    override fun toString(): String = "SrsMetaData.sq:selectByScope"
  }
}
