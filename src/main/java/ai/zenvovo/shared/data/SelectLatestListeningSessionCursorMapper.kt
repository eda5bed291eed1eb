/*
 * Turns one row of the latest-listening-session result into a caller-chosen T. It reads nineteen
 * columns by index and passes them, in column order, to the supplied mapper. Enum and surah/ayah
 * columns are decoded through queries.sessionAdapter first; the other columns are passed as read.
 */
package ai.zenvovo.shared.data

import ai.zenvovo.shared.wird.RecitationMode
import ai.zenvovo.shared.wird.SessionType
import app.cash.sqldelight.db.SqlCursor

/**
 * Values reach the mapper only by position, so its parameter order must follow the query's column
 * order.
 */
internal class SelectLatestListeningSessionCursorMapper<out T : Any>(
  private val mapper: (
    id: String,
    name: String?,
    sessionType: SessionType,
    createdAt: Long,
    updatedAt: Long,
    startedAt: Long,
    endedAt: Long,
    date: String,
    duration: Long,
    hasNote: Boolean?,
    startSurahNumber: Int,
    startAyahNumber: Int,
    endSurahNumber: Int,
    endAyahNumber: Int,
    hasanat: Int?,
    synced: Boolean,
    recitationMode: RecitationMode?,
    isHidden: Boolean?,
    syncVersion: Long?,
  ) -> T,
  private val queries: SessionQueries,
) : (SqlCursor) -> T {
  /**
   * A null in any column read with !! throws NullPointerException. Nullable columns 14 and 16 skip
   * their adapter through ?.let and reach the mapper as null.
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
