/*
 * Binds the same date string at index 0 and index 1, since one value fills two positional
 * placeholders.
 */
package ai.zenvovo.shared.data

import app.cash.sqldelight.db.SqlPreparedStatement

class SelectStreakInfoBinder(
  private val query: SessionQueries.SelectStreakInfoQuery,
) : (SqlPreparedStatement) -> Unit {
  override fun invoke(executeQuery: SqlPreparedStatement) {
      executeQuery.bindString(0, query.date)
      executeQuery.bindString(1, query.date)
  }
}
