/*
 * Converts one row of the latest-Quran-session result into a caller-chosen T. It reads nineteen
 * columns by index and hands them, in order, to the supplied mapper. Enum and surah/ayah columns
 * pass through queries.sessionAdapter before reaching the mapper; the rest go in as read.
 */
package ai.zenvovo.shared.data

import ai.zenvovo.shared.wird.RecitationMode
import ai.zenvovo.shared.wird.SessionType
import app.cash.sqldelight.db.SqlCursor

/**
 * Arguments are matched purely by position, so the mapper's parameters must line up with the
 * query's columns.
 */
internal class SelectLatestQuranSessionCursorMapper<out T : Any>(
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
   * Columns read with !! throw NullPointerException on null. Columns 14 and 16 are decoded only
   * when present, via ?.let; otherwise null is passed on.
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
