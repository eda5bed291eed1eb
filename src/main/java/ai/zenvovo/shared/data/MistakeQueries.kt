/*
 * Reads and writes rows of the mistake table through a SqlDriver, turning Kotlin values into
 * stored String and Long columns and back with the adapters held in Mistake.Adapter. The select
 * methods return SQLDelight Query objects that map each cursor row by column index, so mapper
 * arguments must follow the SELECT column order. Each of the four write methods calls
 * notifyQueries with "mistake", which tells listeners on queries over that table, including both
 * selects here, to re-run. Writes cover an upsert from loose fields, a plain insert from a
 * Mistake, a bulk sync stamp by session and a removal marker by id.
 */
package ai.zenvovo.shared.data

import ai.zenvovo.shared.data.mistake.SelectLatestUpdatedAt
import ai.zenvovo.shared.wird.MistakeType
import ai.zenvovo.shared.wird.Position
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlDriver

/**
 * mistakeAdapter is used for both encoding on writes and decoding on reads, so each column
 * adapter's encode and decode must round-trip or rows will come back changed.
 */
public class MistakeQueries(
  driver: SqlDriver,
  private val mistakeAdapter: Mistake.Adapter,
) : TransacterImpl(driver) {
  /**
   * Cursor indices 0 to 17 follow the SELECT column list; columns read with !! throw if the stored
   * value is NULL, while correctedUpToWordNumber, removedAt, createdBy, removedBy and syncedAt
   * pass null through, and correctedUpToWordNumber is only decoded when present.
   */
  public fun <T : Any> selectAll(mapper: (
    id: String,
    sessionId: String,
    mistakeType: MistakeType,
    expectedTranscript: String,
    receivedTranscript: String,
    positions: List<Position>,
    ayah: Int,
    correctedUpToWordNumber: Int?,
    stateIndexStart: Int,
    stateIndexEnd: Int,
    startTimeMs: Int,
    endTimeMs: Int,
    createdAt: Long,
    updatedAt: Long,
    removedAt: Long?,
    createdBy: Long?,
    removedBy: Long?,
    syncedAt: Long?,
  ) -> T): Query<T> = Query(-2_091_113_993, arrayOf("mistake"), driver, "Mistake.sq",
      "selectAll", """
  |SELECT mistake.id, mistake.sessionId, mistake.mistakeType, mistake.expectedTranscript, mistake.receivedTranscript, mistake.positions, mistake.ayah, mistake.correctedUpToWordNumber, mistake.stateIndexStart, mistake.stateIndexEnd, mistake.startTimeMs, mistake.endTimeMs, mistake.createdAt, mistake.updatedAt, mistake.removedAt, mistake.createdBy, mistake.removedBy, mistake.syncedAt
  |FROM mistake
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      mistakeAdapter.mistakeTypeAdapter.decode(cursor.getString(2)!!),
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      mistakeAdapter.positionsAdapter.decode(cursor.getString(5)!!),
      mistakeAdapter.ayahAdapter.decode(cursor.getLong(6)!!),
      cursor.getLong(7)?.let { mistakeAdapter.correctedUpToWordNumberAdapter.decode(it) },
      mistakeAdapter.stateIndexStartAdapter.decode(cursor.getLong(8)!!),
      mistakeAdapter.stateIndexEndAdapter.decode(cursor.getLong(9)!!),
      mistakeAdapter.startTimeMsAdapter.decode(cursor.getLong(10)!!),
      mistakeAdapter.endTimeMsAdapter.decode(cursor.getLong(11)!!),
      cursor.getLong(12)!!,
      cursor.getLong(13)!!,
      cursor.getLong(14),
      cursor.getLong(15),
      cursor.getLong(16),
      cursor.getLong(17)
    )
  }

  /**
   * There is no WHERE clause, so rows that have removedAt set are returned alongside active ones.
   */
  public fun selectAll(): Query<Mistake> = selectAll { id, sessionId, mistakeType,
      expectedTranscript, receivedTranscript, positions, ayah, correctedUpToWordNumber,
      stateIndexStart, stateIndexEnd, startTimeMs, endTimeMs, createdAt, updatedAt, removedAt,
      createdBy, removedBy, syncedAt ->
    Mistake(
      id,
      sessionId,
      mistakeType,
      expectedTranscript,
      receivedTranscript,
      positions,
      ayah,
      correctedUpToWordNumber,
      stateIndexStart,
      stateIndexEnd,
      startTimeMs,
      endTimeMs,
      createdAt,
      updatedAt,
      removedAt,
      createdBy,
      removedBy,
      syncedAt
    )
  }

  /**
   * MAX over an empty table still yields one row holding NULL, which is why the mapper takes
   * Long?; with rows updated at 100 and 250 it receives 250.
   */
  public fun <T : Any> selectLatestUpdatedAt(mapper: (MAX: Long?) -> T): Query<T> = Query(-1_711_696_419,
      arrayOf("mistake"), driver, "Mistake.sq", "selectLatestUpdatedAt", """
  |SELECT MAX(updatedAt)
  |FROM mistake
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)
    )
  }

  public fun selectLatestUpdatedAt(): Query<SelectLatestUpdatedAt> = selectLatestUpdatedAt { MAX ->
    SelectLatestUpdatedAt(
      MAX
    )
  }

  /**
   * INSERT OR REPLACE makes SQLite delete a row that clashes on a unique key and insert this one,
   * so every column takes the passed values rather than merging with the old row.
   */
  public fun insertOrReplace(
    id: String,
    sessionId: String,
    mistakeType: MistakeType,
    expectedTranscript: String,
    receivedTranscript: String,
    positions: List<Position>,
    ayah: Int,
    correctedUpToWordNumber: Int?,
    stateIndexStart: Int,
    stateIndexEnd: Int,
    startTimeMs: Int,
    endTimeMs: Int,
    createdAt: Long,
    updatedAt: Long,
    removedAt: Long?,
    createdBy: Long?,
    removedBy: Long?,
    syncedAt: Long?,
  ) {
    driver.execute(-776892918, """
        |INSERT OR REPLACE INTO mistake(
        |  id, sessionId,
        |  mistakeType,
        |  expectedTranscript, receivedTranscript,
        |  positions, ayah, correctedUpToWordNumber,
        |  stateIndexStart, stateIndexEnd, startTimeMs, endTimeMs,
        |  createdAt, updatedAt, removedAt, createdBy, removedBy,
        |  syncedAt
        |) VALUES (
        |    ?, ?,
        |    ?,
        |    ?, ?,
        |    ?, ?, ?,
        |    ?, ?, ?, ?,
        |    ?, ?, ?, ?, ?,
        |    ?
        |)
        """.trimMargin(), 18) {
          // Bind indices are zero-based and must match the placeholder order in the column list;
          // the statement declares 18 parameters.
          bindString(0, id)
          bindString(1, sessionId)
          bindString(2, mistakeAdapter.mistakeTypeAdapter.encode(mistakeType))
          bindString(3, expectedTranscript)
          bindString(4, receivedTranscript)
          bindString(5, mistakeAdapter.positionsAdapter.encode(positions))
          bindLong(6, mistakeAdapter.ayahAdapter.encode(ayah))
          // A null correctedUpToWordNumber binds SQL NULL without calling the adapter, mirroring
          // the null check on the read side.
          bindLong(7, correctedUpToWordNumber?.let { mistakeAdapter.correctedUpToWordNumberAdapter.encode(it) })
          bindLong(8, mistakeAdapter.stateIndexStartAdapter.encode(stateIndexStart))
          bindLong(9, mistakeAdapter.stateIndexEndAdapter.encode(stateIndexEnd))
          bindLong(10, mistakeAdapter.startTimeMsAdapter.encode(startTimeMs))
          bindLong(11, mistakeAdapter.endTimeMsAdapter.encode(endTimeMs))
          bindLong(12, createdAt)
          bindLong(13, updatedAt)
          bindLong(14, removedAt)
          bindLong(15, createdBy)
          bindLong(16, removedBy)
          bindLong(17, syncedAt)
        }
    notifyQueries(-776892918) { emit ->
      emit("mistake")
    }
  }

  /**
   * Unlike insertOrReplace this is a plain INSERT, so a row that clashes on a unique key makes the
   * driver call fail instead of overwriting it; the binding layout is otherwise identical.
   */
  public fun insertFullMistakeObject(mistake: Mistake) {
    driver.execute(-264031321, """
        |INSERT INTO mistake(
        |  id, sessionId,
        |  mistakeType,
        |  expectedTranscript, receivedTranscript,
        |  positions, ayah, correctedUpToWordNumber,
        |  stateIndexStart, stateIndexEnd, startTimeMs, endTimeMs,
        |  createdAt, updatedAt, removedAt, createdBy, removedBy,
        |  syncedAt
        |) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 18) {
          bindString(0, mistake.id)
          bindString(1, mistake.sessionId)
          bindString(2, mistakeAdapter.mistakeTypeAdapter.encode(mistake.mistakeType))
          bindString(3, mistake.expectedTranscript)
          bindString(4, mistake.receivedTranscript)
          bindString(5, mistakeAdapter.positionsAdapter.encode(mistake.positions))
          bindLong(6,
              mistakeAdapter.ayahAdapter.encode(mistake.ayah))
          bindLong(7, mistake.correctedUpToWordNumber?.let { mistakeAdapter.correctedUpToWordNumberAdapter.encode(it) })
          bindLong(8, mistakeAdapter.stateIndexStartAdapter.encode(mistake.stateIndexStart))
          bindLong(9, mistakeAdapter.stateIndexEndAdapter.encode(mistake.stateIndexEnd))
          bindLong(10, mistakeAdapter.startTimeMsAdapter.encode(mistake.startTimeMs))
          bindLong(11, mistakeAdapter.endTimeMsAdapter.encode(mistake.endTimeMs))
          bindLong(12, mistake.createdAt)
          bindLong(13, mistake.updatedAt)
          bindLong(14, mistake.removedAt)
          bindLong(15, mistake.createdBy)
          bindLong(16, mistake.removedBy)
          bindLong(17, mistake.syncedAt)
        }
    notifyQueries(-264031321) { emit ->
      emit("mistake")
    }
  }

  public fun updateSyncedAt(
    syncedAt: Long?,
    sessionId: Collection<String>,
    updatedAt: Long,
  ) {
    // createArguments builds one placeholder per collection element, so three session ids give
    // "(?, ?, ?)" in the IN clause.
    val sessionIdIndexes = createArguments(count = sessionId.size)
    // The identifier is null because the SQL text changes with the collection size and cannot be
    // cached under one id. Only rows updated strictly before the passed updatedAt are stamped:
    // with updatedAt 500, a row at 499 gets the new syncedAt and a row at 500 keeps its old one.
    driver.execute(null, """
    |UPDATE mistake
    |SET syncedAt = ?
    |WHERE sessionId IN $sessionIdIndexes AND updatedAt < ?
    """.trimMargin(), 2 + sessionId.size) {
      // The running index binds syncedAt at 0, the session ids from 1 to n, and updatedAt at n +
      // 1, so two ids use indices 0 to 3, matching the declared count of 2 + size.
      var parameterIndex = 0
      bindLong(parameterIndex++, syncedAt)
      sessionId.forEach {
            bindString(parameterIndex++, it)
          }
      bindLong(parameterIndex++, updatedAt)
    }
    notifyQueries(758825604) { emit ->
      emit("mistake")
    }
  }

  /**
   * The row is kept and only marked: removedAt, removedBy and updatedAt change, so selectAll still
   * returns it. Passing nulls clears the marker, and an unknown id updates nothing while still
   * notifying listeners.
   */
  public fun updateSessionMistakeRemovalById(
    removedAt: Long?,
    removedBy: Long?,
    updatedAt: Long,
    id: String,
  ) {
    driver.execute(-652586625, """
    |UPDATE mistake
    |SET removedAt = ?, removedBy = ?, updatedAt = ?
    |WHERE id = ?
    """.trimMargin(), 4) {
      bindLong(0, removedAt)
      bindLong(1, removedBy)
      bindLong(2, updatedAt)
      bindString(3, id)
    }
    notifyQueries(-652586625) { emit ->
      emit("mistake")
    }
  }
}
