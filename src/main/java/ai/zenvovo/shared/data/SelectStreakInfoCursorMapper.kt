package ai.zenvovo.shared.data

import app.cash.sqldelight.db.SqlCursor

/**
 * Reads the three streak-info columns from the cursor and hands them to the mapper.
 */
internal class SelectStreakInfoCursorMapper(
  private val mapper: (kotlin.Long, kotlin.Long, kotlin.Long) -> Any,
) : Function1<SqlCursor, Any> {
  /**
   * Each of the three columns is read with !!, so a NULL in any of them throws a
   * NullPointerException.
   */
  public override fun invoke(cursor: SqlCursor): Any {
    return mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!
    )
  }
}
