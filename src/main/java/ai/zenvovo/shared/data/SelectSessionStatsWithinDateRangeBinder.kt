/*
 * Binds each date string twice, startDate at indices 0 and 1 and endDate at 2 and 3, because each
 * value fills two separate positional placeholders.
 */
package ai.zenvovo.shared.data

import app.cash.sqldelight.db.SqlPreparedStatement

class SelectSessionStatsWithinDateRangeBinder(
  private val query: SessionQueries.SelectSessionStatsWithinDateRangeQuery<*>,
) : (SqlPreparedStatement) -> Unit {
  override fun invoke(executeQuery: SqlPreparedStatement) {
      executeQuery.bindString(0, query.startDate)
      executeQuery.bindString(1, query.startDate)
      executeQuery.bindString(2, query.endDate)
      executeQuery.bindString(3, query.endDate)
  }
}
