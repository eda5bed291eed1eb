/*
 * Fills the session-duration update's four placeholders in statement order: updatedAt, endedAt and
 * duration as longs, then the id string last.
 */
package ai.zenvovo.shared.data

import app.cash.sqldelight.db.SqlPreparedStatement

internal class UpdateSessionDurationByIdBinder(
  private val updatedAt: kotlin.Long,
  private val endedAt: kotlin.Long,
  private val duration: kotlin.Long,
  private val id: kotlin.String,
) : Function1<SqlPreparedStatement, Unit> {
  public override fun invoke(statement: SqlPreparedStatement) {
    statement.bindLong(0, updatedAt)
    statement.bindLong(1, endedAt)
    statement.bindLong(2, duration)
    statement.bindString(3, id)
  }
}
