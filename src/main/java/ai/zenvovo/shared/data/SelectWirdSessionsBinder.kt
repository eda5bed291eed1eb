/*
 * Binds ten positional parameters. Each iteration bound appears twice: iterationStartedAt at 0 and
 * 1, and iterationEndedAt at 2 and 3.
 */
package ai.zenvovo.shared.data

import app.cash.sqldelight.db.SqlPreparedStatement

class SelectWirdSessionsBinder(
  private val query: SessionQueries.SelectWirdSessionsQuery,
) : (SqlPreparedStatement) -> Unit {
  override fun invoke(executeQuery: SqlPreparedStatement) {
      executeQuery.bindLong(0, query.iterationStartedAt)
      executeQuery.bindLong(1, query.iterationStartedAt)
      executeQuery.bindLong(2, query.iterationEndedAt)
      executeQuery.bindLong(3, query.iterationEndedAt)
      // The statement fixes these positions: the flags sit at 4, 6, 8 and 9 and action at both 5
      // and 7, so swapping any of them changes which placeholder each value fills.
      executeQuery.bindBoolean(4, query.includeRecitation)
      executeQuery.bindString(5, query.action)
      executeQuery.bindBoolean(6, query.includeOffPlatform)
      executeQuery.bindString(7, query.action)
      executeQuery.bindBoolean(8, query.includeReading)
      executeQuery.bindBoolean(9, query.includeListening)
  }
}
