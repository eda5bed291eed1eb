/*
 * Wraps the wird table in typed reads and writes. Four row queries (all, active, unsynced, by id)
 * share one 14-column SELECT, and each comes in two forms: one takes a mapper, and one builds
 * Wird. Text columns are turned into domain types through the adapters in wirdAdapter. Writes
 * encode values with those same adapters, so each adapter's decode must undo its encode. Both
 * write methods call notifyQueries for "wird" when they finish, which makes every Query listening
 * on that table run again.
 */
package ai.zenvovo.shared.data

import ai.zenvovo.shared.data.wird.SelectLatestUpdatedAt
import ai.zenvovo.shared.wird.Action
import ai.zenvovo.shared.wird.QuranQuantity
import ai.zenvovo.shared.wird.QuranRef
import ai.zenvovo.shared.wird.Schedule
import ai.zenvovo.shared.wird.WirdEditHistory
import ai.zenvovo.shared.wird.WirdIteration
import ai.zenvovo.shared.wird.WirdSettings
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * Holds the driver through TransacterImpl, and holds the adapter set used both to bind parameters
 * and to read rows.
 */
public class WirdQueries(
  driver: SqlDriver,
  private val wirdAdapter: Wird.Adapter,
) : TransacterImpl(driver) {
  /**
   * Returns every row whose isDeleted is 0, archived rows included. Columns are read by position 0
   * to 13 in SELECT order, and every column except syncedAt is forced non-null with !!. A NULL in
   * any other column therefore throws while mapping. The "wird" table list ties this query to the
   * notifications sent by the write methods.
   */
  public fun <T : Any> selectAll(mapper: (
    id: String,
    name: String,
    action: Action,
    quantity: QuranQuantity,
    range: QuranRef,
    schedule: Schedule,
    settings: WirdSettings,
    isArchived: Boolean,
    isDeleted: Boolean,
    createdAt: Long,
    updatedAt: Long,
    iterations: List<WirdIteration>,
    editHistory: List<WirdEditHistory>,
    syncedAt: Long?,
  ) -> T): Query<T> = Query(2004051541, arrayOf("wird"), driver, "Wird.sq", "selectAll",
      """
      |SELECT wird.id, wird.name, wird.action, wird.quantity, wird.range, wird.schedule, wird.settings, wird.isArchived, wird.isDeleted, wird.createdAt, wird.updatedAt, wird.iterations, wird.editHistory, wird.syncedAt
      |FROM wird
      |WHERE isDeleted = 0
      """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      wirdAdapter.actionAdapter.decode(cursor.getString(2)!!),
      wirdAdapter.quantityAdapter.decode(cursor.getString(3)!!),
      wirdAdapter.rangeAdapter.decode(cursor.getString(4)!!),
      wirdAdapter.scheduleAdapter.decode(cursor.getString(5)!!),
      wirdAdapter.settingsAdapter.decode(cursor.getString(6)!!),
      cursor.getBoolean(7)!!,
      cursor.getBoolean(8)!!,
      cursor.getLong(9)!!,
      cursor.getLong(10)!!,
      wirdAdapter.iterationsAdapter.decode(cursor.getString(11)!!),
      wirdAdapter.editHistoryAdapter.decode(cursor.getString(12)!!),
      cursor.getLong(13)
    )
  }

  /**
   * Builds a Wird from the fourteen columns in the same order that selectAll reads them.
   */
  public fun selectAll(): Query<Wird> = selectAll { id, name, action, quantity, range, schedule,
      settings, isArchived, isDeleted, createdAt, updatedAt, iterations, editHistory, syncedAt ->
    Wird(
      id,
      name,
      action,
      quantity,
      range,
      schedule,
      settings,
      isArchived,
      isDeleted,
      createdAt,
      updatedAt,
      iterations,
      editHistory,
      syncedAt
    )
  }

  /**
   * Same read as selectAll, except that archived rows are also left out. A row appears only when
   * both isArchived and isDeleted are 0.
   */
  public fun <T : Any> selectActive(mapper: (
    id: String,
    name: String,
    action: Action,
    quantity: QuranQuantity,
    range: QuranRef,
    schedule: Schedule,
    settings: WirdSettings,
    isArchived: Boolean,
    isDeleted: Boolean,
    createdAt: Long,
    updatedAt: Long,
    iterations: List<WirdIteration>,
    editHistory: List<WirdEditHistory>,
    syncedAt: Long?,
  ) -> T): Query<T> = Query(-1648892462, arrayOf("wird"), driver, "Wird.sq", "selectActive",
      """
      |SELECT wird.id, wird.name, wird.action, wird.quantity, wird.range, wird.schedule, wird.settings, wird.isArchived, wird.isDeleted, wird.createdAt, wird.updatedAt, wird.iterations, wird.editHistory, wird.syncedAt
      |FROM wird
      |WHERE isArchived = 0 AND isDeleted = 0
      """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      wirdAdapter.actionAdapter.decode(cursor.getString(2)!!),
      wirdAdapter.quantityAdapter.decode(cursor.getString(3)!!),
      wirdAdapter.rangeAdapter.decode(cursor.getString(4)!!),
      wirdAdapter.scheduleAdapter.decode(cursor.getString(5)!!),
      wirdAdapter.settingsAdapter.decode(cursor.getString(6)!!),
      cursor.getBoolean(7)!!,
      cursor.getBoolean(8)!!,
      cursor.getLong(9)!!,
      cursor.getLong(10)!!,
      wirdAdapter.iterationsAdapter.decode(cursor.getString(11)!!),
      wirdAdapter.editHistoryAdapter.decode(cursor.getString(12)!!),
      cursor.getLong(13)
    )
  }

  /**
   * Builds a Wird from selectActive's columns in selectAll's order.
   */
  public fun selectActive(): Query<Wird> = selectActive { id, name, action, quantity, range,
      schedule, settings, isArchived, isDeleted, createdAt, updatedAt, iterations, editHistory,
      syncedAt ->
    Wird(
      id,
      name,
      action,
      quantity,
      range,
      schedule,
      settings,
      isArchived,
      isDeleted,
      createdAt,
      updatedAt,
      iterations,
      editHistory,
      syncedAt
    )
  }

  /**
   * Picks rows by syncedAt IS NULL alone. It does not filter on isDeleted or isArchived, so
   * soft-deleted and archived rows that were never marked synced are returned too.
   */
  public fun <T : Any> selectUnsynced(mapper: (
    id: String,
    name: String,
    action: Action,
    quantity: QuranQuantity,
    range: QuranRef,
    schedule: Schedule,
    settings: WirdSettings,
    isArchived: Boolean,
    isDeleted: Boolean,
    createdAt: Long,
    updatedAt: Long,
    iterations: List<WirdIteration>,
    editHistory: List<WirdEditHistory>,
    syncedAt: Long?,
  ) -> T): Query<T> = Query(1912260639, arrayOf("wird"), driver, "Wird.sq", "selectUnsynced",
      """
      |SELECT wird.id, wird.name, wird.action, wird.quantity, wird.range, wird.schedule, wird.settings, wird.isArchived, wird.isDeleted, wird.createdAt, wird.updatedAt, wird.iterations, wird.editHistory, wird.syncedAt
      |FROM wird
      |WHERE syncedAt IS NULL
      """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      wirdAdapter.actionAdapter.decode(cursor.getString(2)!!),
      wirdAdapter.quantityAdapter.decode(cursor.getString(3)!!),
      wirdAdapter.rangeAdapter.decode(cursor.getString(4)!!),
      wirdAdapter.scheduleAdapter.decode(cursor.getString(5)!!),
      wirdAdapter.settingsAdapter.decode(cursor.getString(6)!!),
      cursor.getBoolean(7)!!,
      cursor.getBoolean(8)!!,
      cursor.getLong(9)!!,
      cursor.getLong(10)!!,
      wirdAdapter.iterationsAdapter.decode(cursor.getString(11)!!),
      wirdAdapter.editHistoryAdapter.decode(cursor.getString(12)!!),
      cursor.getLong(13)
    )
  }

  /**
   * Builds a Wird from selectUnsynced's columns in the same column order.
   */
  public fun selectUnsynced(): Query<Wird> = selectUnsynced { id, name, action, quantity, range,
      schedule, settings, isArchived, isDeleted, createdAt, updatedAt, iterations, editHistory,
      syncedAt ->
    Wird(
      id,
      name,
      action,
      quantity,
      range,
      schedule,
      settings,
      isArchived,
      isDeleted,
      createdAt,
      updatedAt,
      iterations,
      editHistory,
      syncedAt
    )
  }

  /**
   * Routes through SelectByIdQuery because this query binds a parameter. There is no isDeleted
   * filter, so a row marked deleted is still returned for its id.
   */
  public fun <T : Any> selectById(id: String, mapper: (
    id: String,
    name: String,
    action: Action,
    quantity: QuranQuantity,
    range: QuranRef,
    schedule: Schedule,
    settings: WirdSettings,
    isArchived: Boolean,
    isDeleted: Boolean,
    createdAt: Long,
    updatedAt: Long,
    iterations: List<WirdIteration>,
    editHistory: List<WirdEditHistory>,
    syncedAt: Long?,
  ) -> T): Query<T> = SelectByIdQuery(id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      wirdAdapter.actionAdapter.decode(cursor.getString(2)!!),
      wirdAdapter.quantityAdapter.decode(cursor.getString(3)!!),
      wirdAdapter.rangeAdapter.decode(cursor.getString(4)!!),
      wirdAdapter.scheduleAdapter.decode(cursor.getString(5)!!),
      wirdAdapter.settingsAdapter.decode(cursor.getString(6)!!),
      cursor.getBoolean(7)!!,
      cursor.getBoolean(8)!!,
      cursor.getLong(9)!!,
      cursor.getLong(10)!!,
      wirdAdapter.iterationsAdapter.decode(cursor.getString(11)!!),
      wirdAdapter.editHistoryAdapter.decode(cursor.getString(12)!!),
      cursor.getLong(13)
    )
  }

  /**
   * The lambda names its first argument id_ so that it does not shadow this method's id parameter.
   */
  public fun selectById(id: String): Query<Wird> = selectById(id) { id_, name, action, quantity,
      range, schedule, settings, isArchived, isDeleted, createdAt, updatedAt, iterations,
      editHistory, syncedAt ->
    Wird(
      id_,
      name,
      action,
      quantity,
      range,
      schedule,
      settings,
      isArchived,
      isDeleted,
      createdAt,
      updatedAt,
      iterations,
      editHistory,
      syncedAt
    )
  }

  /**
   * Scans every row, deleted ones included. MAX over an empty table yields SQL NULL, so the mapper
   * receives a nullable Long and gets null when no rows exist.
   */
  public fun <T : Any> selectLatestUpdatedAt(mapper: (MAX: Long?) -> T): Query<T> = Query(-2056831685,
      arrayOf("wird"), driver, "Wird.sq", "selectLatestUpdatedAt", """
  |SELECT MAX(updatedAt)
  |FROM wird
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)
    )
  }

  /**
   * Wraps the single MAX value in SelectLatestUpdatedAt.
   */
  public fun selectLatestUpdatedAt(): Query<SelectLatestUpdatedAt> = selectLatestUpdatedAt { MAX ->
    SelectLatestUpdatedAt(
      MAX
    )
  }

  /**
   * Writes a whole row, and the caller must supply every column. When the insert conflicts with a
   * unique constraint, SQLite deletes the old row and inserts the new one, so no columns are
   * merged from the existing row.
   */
  public fun insertOrReplace(
    id: String,
    name: String,
    action: Action,
    quantity: QuranQuantity,
    range: QuranRef,
    schedule: Schedule,
    settings: WirdSettings,
    isArchived: Boolean,
    isDeleted: Boolean,
    createdAt: Long,
    updatedAt: Long,
    iterations: List<WirdIteration>,
    editHistory: List<WirdEditHistory>,
    syncedAt: Long?,
  ) {
    // The 14 in the call is the parameter count and must equal the number of placeholders. Bind
    // indexes 0 to 13 follow the column list order.
    driver.execute(-1395682328, """
        |INSERT OR REPLACE INTO wird(
        |    id, name,
        |    action, quantity, range, schedule, settings,
        |    isArchived, isDeleted, createdAt, updatedAt,
        |    iterations, editHistory,
        |    syncedAt
        |) VALUES (
        |    ?, ?,
        |    ?, ?, ?, ?, ?,
        |    ?, ?, ?, ?,
        |    ?, ?,
        |    ?
        |)
        """.trimMargin(), 14) {
          bindString(0, id)
          bindString(1, name)
          // Structured values go in as strings produced by the matching adapter. These are the
          // same adapters that decode them in the select methods.
          bindString(2, wirdAdapter.actionAdapter.encode(action))
          bindString(3, wirdAdapter.quantityAdapter.encode(quantity))
          bindString(4, wirdAdapter.rangeAdapter.encode(range))
          bindString(5, wirdAdapter.scheduleAdapter.encode(schedule))
          bindString(6, wirdAdapter.settingsAdapter.encode(settings))
          // Read back with getBoolean. The selects filter these two columns by comparing them to
          // 0.
          bindBoolean(7, isArchived)
          bindBoolean(8, isDeleted)
          bindLong(9, createdAt)
          bindLong(10, updatedAt)
          bindString(11, wirdAdapter.iterationsAdapter.encode(iterations))
          bindString(12, wirdAdapter.editHistoryAdapter.encode(editHistory))
          // Passing null here leaves the row unsynced, so selectUnsynced will return it.
          bindLong(13, syncedAt)
        }
    // Tells every query listening on "wird" to run again, including SelectByIdQuery through its
    // driver listener.
    notifyQueries(-1395682328) { emit ->
      emit("wird")
    }
  }

  /**
   * Sets syncedAt for the listed ids, but only on rows whose stored updatedAt is strictly below
   * the updatedAt argument. For example, a row stored with updatedAt 1000 is marked when the
   * argument is 1001. With an argument of 1000 it is left alone and stays in selectUnsynced.
   */
  public fun updateSyncedAt(
    syncedAt: Long?,
    id: Collection<String>,
    updatedAt: Long,
  ) {
    // Builds one parenthesised placeholder group with one ? per id, so three ids give three
    // placeholders inside the IN list.
    val idIndexes = createArguments(count = id.size)
    // The identifier is null because the SQL text changes with the number of ids. The parameter
    // count is 1 + n + 1; with three ids that makes five.
    driver.execute(null, """
    |UPDATE wird
    |SET syncedAt = ?
    |WHERE id IN $idIndexes AND updatedAt < ?
    """.trimMargin(), 1 + id.size + 1) {
      // Binding order must follow the placeholders: syncedAt at index 0, the ids at 1..n, then
      // updatedAt at n+1. With three ids, updatedAt lands at index 4.
      var parameterIndex = 0
      bindLong(parameterIndex++, syncedAt)
      id.forEach { id_ ->
        bindString(parameterIndex++, id_)
      }
      bindLong(parameterIndex++, updatedAt)
    }
    // Sends the same "wird" notification as insertOrReplace, so listening queries see the new
    // syncedAt values.
    notifyQueries(-646608666) { emit ->
      emit("wird")
    }
  }

  /**
   * A parameterised query that keeps the id it was created with. Its listeners are registered on
   * the driver under "wird", so every write in this class makes it run again.
   */
  private inner class SelectByIdQuery<out T : Any>(
    public val id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("wird", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("wird", listener = listener)
    }

    /**
     * Runs the shared SELECT limited to the matching id, binding that id at index 0 as the query's
     * only parameter.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1996096926, """
    |SELECT wird.id, wird.name, wird.action, wird.quantity, wird.range, wird.schedule, wird.settings, wird.isArchived, wird.isDeleted, wird.createdAt, wird.updatedAt, wird.iterations, wird.editHistory, wird.syncedAt
    |FROM wird
    |WHERE id = ?
    """.trimMargin(), mapper, 1) {
      bindString(0, id)
    }

    /**
     * Names the query by its source file and label.
     */
    override fun toString(): String = "Wird.sq:selectById"
  }
}
