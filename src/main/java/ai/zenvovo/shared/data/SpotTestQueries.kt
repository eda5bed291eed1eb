/*
 * Reads and writes the spotTest table through SQLDelight. Read methods return Query objects whose
 * mappers decode the settings, state and roundScores text columns through the adapters in
 * SpotTest.Adapter, and write methods encode through the same adapters so that stored values
 * round-trip. Every write calls notifyQueries with "spotTest", so live queries over that table run
 * again. Sync tracking depends on syncedAt: null marks a row as unsynced, selectUnsynced finds
 * those rows, updateSyncedAt stamps them once they are synced, and updateSpotTestEndTimeById sets
 * it back to null.
 */
package ai.zenvovo.shared.data

import ai.zenvovo.shared.data.spotTest.SelectLatestSyncedUpdatedAt
import ai.zenvovo.shared.data.spotTest.SelectLatestUpdatedAt

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlDriver

import kotlinx.serialization.json.JsonObject

/**
 * Inherits transaction support and notifyQueries from TransacterImpl, and keeps the adapter that
 * every JSON and list column passes through.
 */
public class SpotTestQueries(
  driver: SqlDriver,
  private val spotTestAdapter: SpotTest.Adapter,
) : TransacterImpl(driver) {
  /**
   * Reads columns by position in the order of the SELECT list (0 to 12), so reordering that list
   * needs matching cursor indexes. Every column except syncedAt is asserted non-null, so a NULL in
   * any of them throws while rows are being mapped.
   */
  public fun <T : Any> selectAll(mapper: (
    id: String,
    groupId: String,
    settings: JsonObject,
    state: JsonObject,
    score: Double,
    roundScores: List<Boolean>,
    createdAt: Long,
    startedAt: Long,
    endedAt: Long,
    updatedAt: Long,
    date: String,
    version: String,
    syncedAt: Long?,
  ) -> T): Query<T> = Query(-1_251_503_323, arrayOf("spotTest"), driver, "SpotTest.sq",
      "selectAll",
      """
      |SELECT spotTest.id, spotTest.groupId, spotTest.settings, spotTest.state, spotTest.score, spotTest.roundScores, spotTest.createdAt, spotTest.startedAt, spotTest.endedAt, spotTest.updatedAt, spotTest.date, spotTest.version, spotTest.syncedAt
      |FROM spotTest
      """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      spotTestAdapter.settingsAdapter.decode(cursor.getString(2)!!),
      spotTestAdapter.stateAdapter.decode(cursor.getString(3)!!),
      cursor.getDouble(4)!!,
      spotTestAdapter.roundScoresAdapter.decode(cursor.getString(5)!!),
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getString(10)!!,
      cursor.getString(11)!!,
      cursor.getLong(12)
    )
  }

  /**
   * Builds a SpotTest from each row, passing the columns in the same order as the generic
   * overload.
   */
  public fun selectAll(): Query<SpotTest> = selectAll { id, groupId, settings, state, score,
      roundScores, createdAt, startedAt, endedAt, updatedAt, date, version, syncedAt ->
    SpotTest(
      id,
      groupId,
      settings,
      state,
      score,
      roundScores,
      createdAt,
      startedAt,
      endedAt,
      updatedAt,
      date,
      version,
      syncedAt
    )
  }

  /**
   * Returns the rows that were written with a null syncedAt, or that updateSpotTestEndTimeById
   * reset, which are the rows still waiting to sync.
   */
  public fun <T : Any> selectUnsynced(mapper: (
    id: String,
    groupId: String,
    settings: JsonObject,
    state: JsonObject,
    score: Double,
    roundScores: List<Boolean>,
    createdAt: Long,
    startedAt: Long,
    endedAt: Long,
    updatedAt: Long,
    date: String,
    version: String,
    syncedAt: Long?,
  ) -> T): Query<T> = Query(1_152_523_599, arrayOf("spotTest"), driver, "SpotTest.sq",
      "selectUnsynced",
      """
      |SELECT spotTest.id, spotTest.groupId, spotTest.settings, spotTest.state, spotTest.score, spotTest.roundScores, spotTest.createdAt, spotTest.startedAt, spotTest.endedAt, spotTest.updatedAt, spotTest.date, spotTest.version, spotTest.syncedAt
      |FROM spotTest
      |WHERE syncedAt IS NULL
      """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      spotTestAdapter.settingsAdapter.decode(cursor.getString(2)!!),
      spotTestAdapter.stateAdapter.decode(cursor.getString(3)!!),
      cursor.getDouble(4)!!,
      spotTestAdapter.roundScoresAdapter.decode(cursor.getString(5)!!),
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getString(10)!!,
      cursor.getString(11)!!,
      cursor.getLong(12)
    )
  }

  public fun selectUnsynced(): Query<SpotTest> = selectUnsynced { id, groupId, settings, state,
      score, roundScores, createdAt, startedAt, endedAt, updatedAt, date, version, syncedAt ->
    SpotTest(
      id,
      groupId,
      settings,
      state,
      score,
      roundScores,
      createdAt,
      startedAt,
      endedAt,
      updatedAt,
      date,
      version,
      syncedAt
    )
  }

  /**
   * MAX always yields exactly one row, and on an empty table its value is NULL, which is why the
   * mapper takes Long?.
   */
  public fun <T : Any> selectLatestUpdatedAt(mapper: (MAX: Long?) -> T): Query<T> =
      Query(-990_989_813, arrayOf("spotTest"), driver, "SpotTest.sq", "selectLatestUpdatedAt",
      """
      |SELECT MAX(updatedAt)
      |FROM spotTest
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
   * Only rows that have a syncedAt count here, so the result is null until at least one row has
   * been marked synced.
   */
  public fun <T : Any> selectLatestSyncedUpdatedAt(mapper: (MAX: Long?) -> T): Query<T> =
      Query(-445_264_655, arrayOf("spotTest"), driver, "SpotTest.sq",
      "selectLatestSyncedUpdatedAt", """
      |SELECT MAX(updatedAt)
      |FROM spotTest
      |WHERE syncedAt IS NOT NULL
      """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)
    )
  }

  public fun selectLatestSyncedUpdatedAt(): Query<SelectLatestSyncedUpdatedAt> =
      selectLatestSyncedUpdatedAt { MAX ->
    SelectLatestSyncedUpdatedAt(
      MAX
    )
  }

  /**
   * INSERT OR REPLACE makes SQLite delete a row that conflicts on a unique constraint and insert
   * this one, so calling it again with the same key overwrites instead of failing.
   */
  public fun insertOrReplace(
    id: String,
    groupId: String,
    settings: JsonObject,
    state: JsonObject,
    score: Double,
    roundScores: List<Boolean>,
    createdAt: Long,
    startedAt: Long,
    endedAt: Long,
    updatedAt: Long,
    date: String,
    version: String,
    syncedAt: Long?,
  ) {
    // The 13 bind indexes follow the column list order, and each adapter encodes its object to
    // text before it is bound.
    driver.execute(822_273_208,
        """
    |INSERT OR REPLACE INTO spotTest(
    |    id, groupId,
    |    settings, state, score, roundScores,
    |    createdAt, startedAt, endedAt, updatedAt, date,
    |    version, syncedAt
    |) VALUES (
    |    ?, ?,
    |    ?, ?, ?, ?,
    |    ?, ?, ?, ?, ?,
    |    ?, ?
    |)
    """.trimMargin(), 13) {
      bindString(0, id)
      bindString(1, groupId)
      bindString(2, spotTestAdapter.settingsAdapter.encode(settings))
      bindString(3, spotTestAdapter.stateAdapter.encode(state))
      bindDouble(4, score)
      bindString(5, spotTestAdapter.roundScoresAdapter.encode(roundScores))
      bindLong(6, createdAt)
      bindLong(7, startedAt)
      bindLong(8, endedAt)
      bindLong(9, updatedAt)
      bindString(10, date)
      bindString(11, version)
      bindLong(12, syncedAt)
    }
    notifyQueries(822_273_208) { emit ->
      emit("spotTest")
    }
  }

  /**
   * A plain INSERT, unlike insertOrReplace, aborts with a constraint error from the driver when
   * the new row conflicts with an existing one.
   */
  public fun insertFullSpotTestObject(spotTest: SpotTest) {
    driver.execute(491_128_827,
        """INSERT INTO spotTest(
    |    id, groupId,
    |    settings, state, score, roundScores,
    |    createdAt, startedAt, endedAt, updatedAt, date,
    |    version, syncedAt
    |) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)""".trimMargin(), 13) {
          bindString(0, spotTest.id)
          bindString(1, spotTest.groupId)
          bindString(2, spotTestAdapter.settingsAdapter.encode(spotTest.settings))
          bindString(3, spotTestAdapter.stateAdapter.encode(spotTest.state))
          bindDouble(4, spotTest.score)
          bindString(5, spotTestAdapter.roundScoresAdapter.encode(spotTest.roundScores))
          bindLong(6, spotTest.createdAt)
          bindLong(7, spotTest.startedAt)
          bindLong(8, spotTest.endedAt)
          bindLong(9, spotTest.updatedAt)
          bindString(10, spotTest.date)
          bindString(11, spotTest.version)
          bindLong(12, spotTest.syncedAt)
        }
    notifyQueries(491_128_827) { emit ->
      emit("spotTest")
    }
  }

  /**
   * Marks synced only those rows that have not changed since the snapshot. For ids ["a","b"],
   * syncedAt 500 and updatedAt 400, a row with updatedAt 350 gets syncedAt 500, while a row edited
   * at 420 keeps its old syncedAt and stays in selectUnsynced.
   */
  public fun updateSyncedAt(
    syncedAt: Long?,
    id: Collection<String>,
    updatedAt: Long,
  ) {
    // createArguments makes one placeholder for each id, so the SQL text and its parameter count
    // (2 + id.size) change from call to call, and the statement identifier passed to the driver is
    // null.
    val idIndexes = createArguments(count = id.size)
    driver.execute(null, """
        |UPDATE spotTest
        |SET syncedAt = ?
        |WHERE id IN $idIndexes AND updatedAt < ?
        """.trimMargin(), 2 + id.size) {
      // Binding has to follow placeholder order: syncedAt first, then each id in iteration order,
      // then updatedAt last.
      var parameterIndex = 0
      bindLong(parameterIndex++, syncedAt)
      id.forEach { bindString(parameterIndex++, it) }
      bindLong(parameterIndex++, updatedAt)
    }
    notifyQueries(-1_406_345_706) { emit ->
      emit("spotTest")
    }
  }

  /**
   * Setting syncedAt to NULL in the same statement that records the end time sends the row back to
   * selectUnsynced. An id that matches no row changes nothing, but listeners are still notified.
   */
  public fun updateSpotTestEndTimeById(
    updatedAt: Long,
    endedAt: Long,
    id: String,
  ) {
    driver.execute(1_695_202_685,
        """
    |UPDATE spotTest
    |SET updatedAt = ?, endedAt = ?, syncedAt = NULL
    |WHERE id = ?
    """.trimMargin(), 3) {
      bindLong(0, updatedAt)
      bindLong(1, endedAt)
      bindString(2, id)
    }
    notifyQueries(1_695_202_685) { emit ->
      emit("spotTest")
    }
  }
}
