/*
 * Supplies the statement's only parameter by binding updatedAt as a long at index 0.
 */
package ai.zenvovo.shared.data

import app.cash.sqldelight.db.SqlPreparedStatement

class ApplySessionSyncingCorrectionBinder(
  private val updatedAt: Long,
) : (SqlPreparedStatement) -> Unit {
  override fun invoke(execute: SqlPreparedStatement) {
      execute.bindLong(0, updatedAt)
  }
}
