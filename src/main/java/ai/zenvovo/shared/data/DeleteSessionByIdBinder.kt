/*
 * Binds updatedAt at index 0 and id at index 1; this order must match the statement's placeholder
 * order.
 */
package ai.zenvovo.shared.data

import app.cash.sqldelight.db.SqlPreparedStatement

class DeleteSessionByIdBinder(
  private val updatedAt: Long,
  private val id: String,
) : (SqlPreparedStatement) -> Unit {
  override fun invoke(execute: SqlPreparedStatement) {
      execute.bindLong(0, updatedAt)
      execute.bindString(1, id)
  }
}
