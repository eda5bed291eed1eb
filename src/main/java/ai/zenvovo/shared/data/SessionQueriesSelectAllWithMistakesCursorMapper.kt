/*
 * Maps one row of the session-with-mistakes query into a caller-chosen type T. The first nineteen
 * columns are the session fields, read and decoded exactly as in the select-all mapper. The
 * remaining seventeen carry mistake details and counts. Session columns are decoded through
 * queries.sessionAdapter and mistake columns through queries.mistakeAdapter, so the SessionQueries
 * passed in supplies both adapter sets.
 */
package ai.zenvovo.shared.data

import app.cash.sqldelight.db.SqlCursor

/**
 * The mapper's 36 parameters are positional: parameter k receives column k. Adding or reordering a
 * column therefore means changing this list, the invoke body and the 36-argument row factory
 * together.
 */
internal class SessionQueriesSelectAllWithMistakesCursorMapper<T : Any>(private val mapper: (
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
  session_note: String?,
  mistakeId: String?,
  type: ai.zenvovo.shared.wird.MistakeType?,
  reviewNote: String?,
  correction: String?,
  positions: List<ai.zenvovo.shared.wird.Position>?,
  ayah: Int?,
  state_index_start: Int?,
  state_index_end: Int?,
  start_time_ms: Int?,
  end_time_ms: Int?,
  selectAll_correct_count: Long?,
  duplicates_count: Long?,
  missing_words_count: Long?,
  incorrect_words_count: Long?,
  additional_words_count: Long?,
  wrong_positions_count: Long?,
)  -> T, private val queries: SessionQueries) : Function1<SqlCursor, T> {
  /**
   * Only session columns use !!, so a null there throws. Every column from index 19 on is read as
   * nullable and decoded only when non-null, so a row with nulls in those columns yields nulls
   * instead of failing. Positions arrive as a String and the adapter turns them into a
   * List<Position>. The six count columns at the end pass through as raw Long? with no adapter.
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
