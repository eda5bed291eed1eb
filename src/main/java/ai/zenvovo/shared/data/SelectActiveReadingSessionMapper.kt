/*
 * Turns one result row into a value chosen by the caller. It reads columns 0 to 18 from the cursor
 * and decodes adapter-typed columns through queries.sessionAdapter. It then passes all nineteen
 * values, in column order, to the mapper function. The result type is Any? because the mapper
 * decides what a row becomes. The column indexes follow the same order the insert binders write.
 */
package ai.zenvovo.shared.data

import ai.zenvovo.shared.wird.RecitationMode
import ai.zenvovo.shared.wird.SessionType

import app.cash.sqldelight.db.SqlCursor

class SelectActiveReadingSessionMapper(
  private val mapper: (
    id: String,
    group_id: String?,
    session_type: SessionType,
    created_at: Long,
    started_at: Long,
    ended_at: Long,
    updated_at: Long,
    date: String,
    duration: Long,
    is_memorization: Boolean?,
    start_surah_number: Int,
    start_ayah_number: Int,
    end_surah_number: Int,
    end_ayah_number: Int,
    hasanat: Int?,
    is_deleted: Boolean,
    recitation_mode: RecitationMode?,
    has_audio: Boolean?,
    last_synced_at: Long?,
  ) -> Any?,
  private val queries: SessionQueries,
) : (SqlCursor) -> Any? {
  override fun invoke(cursor: SqlCursor): Any? {
      // A column read with !! must be non-null in the row, or a NullPointerException is thrown
      // before the mapper runs. group_id, is_memorization, has_audio and last_synced_at are read
      // without !! and can reach the mapper as null.
      val id = cursor.getString(0)!!
      val group_id = cursor.getString(1)
      // Decoding reverses the encode the binders apply with the same adapter; for example, the
      // string in column 2 comes back as a SessionType.
      val session_type = queries.sessionAdapter.sessionTypeAdapter.decode(cursor.getString(2)!!)
      val created_at = cursor.getLong(3)!!
      val started_at = cursor.getLong(4)!!
      val ended_at = cursor.getLong(5)!!
      val updated_at = cursor.getLong(6)!!
      val date = cursor.getString(7)!!
      val duration = cursor.getLong(8)!!
      val is_memorization = cursor.getBoolean(9)
      val start_surah_number =
          queries.sessionAdapter.startSurahNumberAdapter.decode(cursor.getLong(10)!!)
      val start_ayah_number = queries.sessionAdapter.startAyahNumberAdapter.decode(cursor.getLong(11)!!)
      val end_surah_number =
          queries.sessionAdapter.endSurahNumberAdapter.decode(cursor.getLong(12)!!)
      val end_ayah_number = queries.sessionAdapter.endAyahNumberAdapter.decode(cursor.getLong(13)!!)
      // The nullable adapter columns are decoded only when present, through ?.let; a NULL stays
      // null and the adapter is never called.
      val hasanat = cursor.getLong(14)?.let {
          queries.sessionAdapter.hasanatAdapter.decode(it)
      }
      val is_deleted = cursor.getBoolean(15)!!
      val recitation_mode = cursor.getString(16)?.let {
          queries.sessionAdapter.recitationModeAdapter.decode(it)
      }
      val has_audio = cursor.getBoolean(17)
      val last_synced_at = cursor.getLong(18)
      return mapper(
        id,
        group_id,
        session_type,
        created_at,
        started_at,
        ended_at,
        updated_at,
        date,
        duration,
        is_memorization,
        start_surah_number,
        start_ayah_number,
        end_surah_number,
        end_ayah_number,
        hasanat,
        is_deleted,
        recitation_mode,
        has_audio,
        last_synced_at
      )
  }
}
