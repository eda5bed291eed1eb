/*
 * Passes column 0, read as a nullable Long, to the mapper; null is not rejected.
 */
package ai.zenvovo.shared.data

import app.cash.sqldelight.db.SqlCursor

internal class SelectLatestUpdatedAtCursorMapper<out T : Any>(
  private val mapper: (updated_at: Long?) -> T,
) : (SqlCursor) -> T {
  override fun invoke(cursor: SqlCursor): T = mapper(
    cursor.getLong(0)
  )
}
