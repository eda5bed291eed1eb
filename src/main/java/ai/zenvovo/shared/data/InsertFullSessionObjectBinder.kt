/*
 * Writes every field of one Session into positions 0 through 18 of a prepared statement, in a
 * fixed column order. Plain strings, longs and booleans are bound directly. sessionType, the four
 * surah and ayah numbers, hasanat and recitationMode are first converted through the column
 * adapters held by queries.sessionAdapter.
 */
package ai.zenvovo.shared.data

import app.cash.sqldelight.db.SqlPreparedStatement

class InsertFullSessionObjectBinder(
  private val session: Session,
  private val queries: SessionQueries,
) : (SqlPreparedStatement) -> Unit {
  override fun invoke(execute: SqlPreparedStatement) {
      // Each index must match the statement's placeholder order, because shifting one index
      // misaligns every later column.
      execute.bindString(0, session.id)
      execute.bindString(1, session.groupId)
      execute.bindString(2,
          queries.sessionAdapter.sessionTypeAdapter.encode(session.sessionType))
      execute.bindLong(3, session.createdAt)
      execute.bindLong(4, session.startedAt)
      execute.bindLong(5, session.endedAt)
      execute.bindLong(6, session.updatedAt)
      execute.bindString(7, session.date)
      execute.bindLong(8, session.duration)
      execute.bindBoolean(9, session.isMemorization)
      execute.bindLong(10,
          queries.sessionAdapter.startSurahNumberAdapter.encode(session.startSurahNumber))
      execute.bindLong(11,
          queries.sessionAdapter.startAyahNumberAdapter.encode(session.startAyahNumber))
      execute.bindLong(12,
          queries.sessionAdapter.endSurahNumberAdapter.encode(session.endSurahNumber))
      execute.bindLong(13,
          queries.sessionAdapter.endAyahNumberAdapter.encode(session.endAyahNumber))
      // hasanat and recitationMode may be null, so their adapter runs only when a value is
      // present; otherwise NULL is bound and the adapter never receives null.
      execute.bindLong(14, if (session.hasanat != null) {
              queries.sessionAdapter.hasanatAdapter.encode(session.hasanat)
          }
          else null)
      execute.bindBoolean(15, session.isDeleted)
      execute.bindString(16, if (session.recitationMode != null) {
              queries.sessionAdapter.recitationModeAdapter.encode(session.recitationMode)
          }
          else null)
      execute.bindBoolean(17, session.hasAudio)
      execute.bindLong(18, session.syncedAt)
  }
}
