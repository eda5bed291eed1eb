/*
 * Binds five parameters: cutoffTime as a raw long at index 0, then the current and previous end
 * surah and ayah numbers at indices 1 to 4.
 */
package ai.zenvovo.shared.data

import app.cash.sqldelight.db.SqlPreparedStatement

class SelectActiveReadingSessionBinder(
  private val query: SessionQueries.SelectActiveReadingSessionQuery<*>,
  private val queries: SessionQueries,
) : (SqlPreparedStatement) -> Unit {
  override fun invoke(executeQuery: SqlPreparedStatement) {
      executeQuery.bindLong(0, query.cutoffTime)
      // Both the current and previous values go through the end-number adapters, so they are
      // encoded the same way as the stored end_surah_number and end_ayah_number columns.
      executeQuery.bindLong(1,
          queries.sessionAdapter.endSurahNumberAdapter.encode(query.endSurahCur))
      executeQuery.bindLong(2,
          queries.sessionAdapter.endAyahNumberAdapter.encode(query.endAyahCur))
      executeQuery.bindLong(3,
          queries.sessionAdapter.endSurahNumberAdapter.encode(query.endSurahPrev))
      executeQuery.bindLong(4,
          queries.sessionAdapter.endAyahNumberAdapter.encode(query.endAyahPrev))
  }
}
