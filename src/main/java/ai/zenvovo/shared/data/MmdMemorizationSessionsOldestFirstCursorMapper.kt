/*
 * Turns each row of a SQL cursor into a value of the caller's chosen type T. It reads 36 columns
 * by position, runs some of them through the adapters held on queries, and passes every result to
 * the mapper lambda in the same order. Each call to invoke reads only the row the cursor currently
 * points at.
 */
package ai.zenvovo.shared.data

import ai.zenvovo.shared.wird.MistakeType
import ai.zenvovo.shared.wird.Position
import ai.zenvovo.shared.wird.RecitationMode
import ai.zenvovo.shared.wird.SessionType
import app.cash.sqldelight.db.SqlCursor
import kotlin.jvm.functions.Function1

/**
 * Because T is bounded by Any, the mapper must return a non-null result for every row. The queries
 * field is used only to reach sessionAdapter and mistakeAdapter.
 */
internal class MmdMemorizationSessionsOldestFirstCursorMapper<T : Any>(
  private val mapper: (
    id: String,
    userId: String?,
    sessionType: SessionType,
    startTime: Long,
    endTime: Long,
    wordCount: Long,
    ayahCount: Long,
    date: String,
    durationSeconds: Long,
    completed: Boolean?,
    startSurahNumber: Int,
    startAyahNumber: Int,
    endSurahNumber: Int,
    endAyahNumber: Int,
    hasanat: Int?,
    hidden: Boolean,
    recitationMode: RecitationMode?,
    synced: Boolean?,
    version: Long?,
    mistakeId: String?,
    mistakeSessionId: String?,
    mistakeType: MistakeType?,
    mistakeWord: String?,
    mistakeCorrection: String?,
    positions: List<Position>?,
    ayah: Int?,
    stateIndexStart: Int?,
    stateIndexEnd: Int?,
    startTimeMs: Int?,
    endTimeMs: Int?,
    surah: Long?,
    page: Long?,
    line: Long?,
    wordIndex: Long?,
    createdAt: Long?,
    updatedAt: Long?
) -> T,
  private val queries: SessionQueries
) : Function1<SqlCursor, T> {
  /**
   * Indices 0 to 35 must match the query's column order, so reordering the SELECT means editing
   * these reads. A column read with !! throws a NullPointerException on SQL NULL. A nullable
   * column goes through ?.let, so its adapter decodes only a present value. For example, NULL at
   * index 14 gives hasanat null, while a stored Long at index 10 is decoded to the Int
   * startSurahNumber. Indices 19 to 35 are all nullable, so a row with no mistake data still maps.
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
      cursor.getLong(18),
      cursor.getString(19),
      cursor.getString(20),
      cursor.getString(21)?.let { queries.mistakeAdapter.mistakeTypeAdapter.decode(it) },
      cursor.getString(22),
      cursor.getString(23),
      cursor.getString(24)?.let { queries.mistakeAdapter.positionsAdapter.decode(it) },
      cursor.getLong(25)?.let { queries.mistakeAdapter.ayahAdapter.decode(it) },
      cursor.getLong(26)?.let { queries.mistakeAdapter.stateIndexStartAdapter.decode(it) },
      cursor.getLong(27)?.let { queries.mistakeAdapter.stateIndexEndAdapter.decode(it) },
      cursor.getLong(28)?.let { queries.mistakeAdapter.startTimeMsAdapter.decode(it) },
      cursor.getLong(29)?.let { queries.mistakeAdapter.endTimeMsAdapter.decode(it) },
      cursor.getLong(30),
      cursor.getLong(31),
      cursor.getLong(32),
      cursor.getLong(33),
      cursor.getLong(34),
      cursor.getLong(35)
  )
}
