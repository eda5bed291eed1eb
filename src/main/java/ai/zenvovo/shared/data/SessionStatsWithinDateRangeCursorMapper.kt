/*
 * Maps each cursor row to T from three non-null longs and a non-null boolean.
 */
package ai.zenvovo.shared.data

import app.cash.sqldelight.db.SqlCursor
import kotlin.jvm.functions.Function1

internal class SessionStatsWithinDateRangeCursorMapper<T : Any>(
  private val mapper: (
    first: Long,
    second: Long,
    third: Long,
    completed: Boolean
  ) -> T
) : Function1<SqlCursor, T> {
  /**
   * A NULL in any of columns 0 to 3 throws through !!.
   */
  override fun invoke(cursor: SqlCursor): T = mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getBoolean(3)!!
  )
}
