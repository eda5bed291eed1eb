/*
 * Binds the range bounds as longs, startTimestamp at index 0 and endTimestamp at index 1, matching
 * the statement's placeholder order.
 */
package ai.zenvovo.shared.data

import app.cash.sqldelight.db.SqlPreparedStatement

class SelectActiveSessionsWithinTimestampRangeBinder(
  private val query: SessionQueries.SelectActiveSessionsWithinTimestampRangeQuery<*>,
) : (SqlPreparedStatement) -> Unit {
  override fun invoke(executeQuery: SqlPreparedStatement) {
      executeQuery.bindLong(0, query.startTimestamp)
      executeQuery.bindLong(1, query.endTimestamp)
  }
}
