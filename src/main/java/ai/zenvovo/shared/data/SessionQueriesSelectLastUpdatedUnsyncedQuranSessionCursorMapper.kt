/*
 * Turns one row of the last-updated-unsynced session query into a caller-chosen type T. It reads
 * nineteen columns by position from a SQLDelight cursor and passes them in order to the supplied
 * mapper lambda. Columns stored in another form are decoded through the session adapters on
 * queries first.
 */
package ai.zenvovo.shared.data

import app.cash.sqldelight.db.SqlCursor

internal class SessionQueriesSelectLastUpdatedUnsyncedQuranSessionCursorMapper<T : Any>(private val mapper: (
  id: String,
  note: String?,
  sessionType: ai.zenvovo.shared.wird.SessionType,
  pages: Long,
  ayahs: Long,
  correct_count: Long,
  mistake_count: Long,
  date: String,
  created_at: Long,
  synced: Boolean?,
  start_surah_number: Int,
  start_ayah_number: Int,
  end_surah_number: Int,
  end_ayah_number: Int,
  hasanat: Int?,
  completed: Boolean,
  recitation_mode: ai.zenvovo.shared.wird.RecitationMode?,
  deleted: Boolean?,
  updated_at: Long?,
)  -> T, private val queries: SessionQueries) : Function1<SqlCursor, T> {
  /**
   * Indexes must follow the query's select order. Any column read with !! throws
   * NullPointerException when null. The nullable hasanat and recitation_mode columns bypass their
   * adapters and stay null, and synced, deleted and updated_at pass through raw.
   */
  override fun invoke(cursor: SqlCursor): T = mapper(
    cursor.getString(0)!!,
    cursor.getString(1),
    queries.sessionAdapter.sessionTypeAdapter.decode(cursor.getString(2)!!),
    cursor.getLong(3)!!,
    cursor.getLong(4)!!,
    cursor.getLong(5)!!,
    cursor.getLong(6)!!,
    cursor.getString(7)!!,
    cursor.getLong(8)!!,
    cursor.getBoolean(9),
    queries.sessionAdapter.startSurahNumberAdapter.decode(cursor.getLong(10)!!),
    queries.sessionAdapter.startAyahNumberAdapter.decode(cursor.getLong(11)!!),
    queries.sessionAdapter.endSurahNumberAdapter.decode(cursor.getLong(12)!!),
    queries.sessionAdapter.endAyahNumberAdapter.decode(cursor.getLong(13)!!),
    cursor.getLong(14)?.let { queries.sessionAdapter.hasanatAdapter.decode(it) },
    cursor.getBoolean(15)!!,
    cursor.getString(16)?.let { queries.sessionAdapter.recitationModeAdapter.decode(it) },
    cursor.getBoolean(17),
    cursor.getLong(18)
  )
}
