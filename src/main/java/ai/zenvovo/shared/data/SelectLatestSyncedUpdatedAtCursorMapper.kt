/*
 * Hands column 0, read as a nullable Long, to the mapper; null passes through.
 */
package ai.zenvovo.shared.data

import app.cash.sqldelight.db.SqlCursor

internal class SelectLatestSyncedUpdatedAtCursorMapper<out T : Any>(
  private val mapper: (updated_at: Long?) -> T,
) : (SqlCursor) -> T {
  override fun invoke(cursor: SqlCursor): T = mapper(
    cursor.getLong(0)
  )
}
