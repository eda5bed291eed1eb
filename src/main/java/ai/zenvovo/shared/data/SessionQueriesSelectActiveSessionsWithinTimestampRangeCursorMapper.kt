/*
 * Maps one SqlCursor row of nineteen columns to whatever T the caller's mapper returns. Typed
 * columns are decoded first through the sessionAdapter on the given SessionQueries, turning the
 * type text into SessionType, the surah and ayah longs into Ints, and the mode text into
 * RecitationMode, while the remaining values pass through raw.
 */
package ai.zenvovo.shared.data

import ai.zenvovo.shared.wird.RecitationMode
import ai.zenvovo.shared.wird.SessionType
import app.cash.sqldelight.db.SqlCursor
import kotlin.jvm.functions.Function1

/**
 * Only the position of each mapper argument matters; the names given in this function type are not
 * tied to column names.
 */
internal class SessionQueriesSelectActiveSessionsWithinTimestampRangeCursorMapper<out T : Any>(
  private val mapper: (
    id: String,
    label: String?,
    type: SessionType,
    startedAt: Long,
    endedAt: Long,
    pages: Long,
    ayahCount: Long,
    date: String,
    timestamp: Long,
    completed: Boolean?,
    startSurahNumber: Int,
    startAyahNumber: Int,
    endSurahNumber: Int,
    endAyahNumber: Int,
    hasanat: Int?,
    isRecording: Boolean,
    recitationMode: RecitationMode?,
    isPaused: Boolean?,
    pauseTime: Long?,
  ) -> T,
  private val queries: SessionQueries,
) : Function1<SqlCursor, T> {
  /**
   * Indexes 0–18 must track the query's SELECT column order exactly; a reordered query with
   * unchanged indexes feeds values into the wrong slots.
   */
  override fun invoke(cursor: SqlCursor): T {
    // Each !! makes a column mandatory, and a NULL there throws NullPointerException; columns 1,
    // 9, 14, 16, 17 and 18 may be null, and their adapters run through let only when a value
    // exists, so a NULL recitationMode never reaches recitationModeAdapter.
    return mapper(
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
}
