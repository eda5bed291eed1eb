/*
 * Binds nineteen separately passed session values to indices 0 through 18. It uses the same column
 * order as the whole-Session binder, so each index carries the same field in both. Adapter-typed
 * values (sessionType, the surah and ayah numbers, hasanat and recitationMode) are encoded through
 * queries.sessionAdapter before binding, and the rest are bound as given.
 */
package ai.zenvovo.shared.data

import ai.zenvovo.shared.wird.RecitationMode
import ai.zenvovo.shared.wird.SessionType

import app.cash.sqldelight.db.SqlPreparedStatement

/**
 * isMemorization, hasAudio and syncedAtQuery are nullable and bound unchanged, so a null becomes
 * SQL NULL in its column.
 */
class InsertOrReplaceBinder(
  private val id: String,
  private val groupId: String,
  private val queries: SessionQueries,
  private val sessionType: SessionType,
  private val createdAt: Long,
  private val startedAt: Long,
  private val endedAt: Long,
  private val updatedAt: Long,
  private val date: String,
  private val duration: Long,
  private val isMemorization: Boolean?,
  private val startSurahNumber: Int,
  private val startAyahNumber: Int,
  private val endSurahNumber: Int,
  private val endAyahNumber: Int,
  private val hasanat: Int?,
  private val isDeleted: Boolean,
  private val recitationMode: RecitationMode?,
  private val hasAudio: Boolean?,
  private val syncedAtQuery: Long?,
) : (SqlPreparedStatement) -> Unit {
  override fun invoke(execute: SqlPreparedStatement) {
      execute.bindString(0, id)
      execute.bindString(1, groupId)
      execute.bindString(2, queries.sessionAdapter.sessionTypeAdapter.encode(sessionType))
      execute.bindLong(3, createdAt)
      execute.bindLong(4, startedAt)
      execute.bindLong(5, endedAt)
      execute.bindLong(6, updatedAt)
      execute.bindString(7, date)
      execute.bindLong(8, duration)
      execute.bindBoolean(9, isMemorization)
      execute.bindLong(10,
          queries.sessionAdapter.startSurahNumberAdapter.encode(startSurahNumber))
      execute.bindLong(11,
          queries.sessionAdapter.startAyahNumberAdapter.encode(startAyahNumber))
      execute.bindLong(12,
          queries.sessionAdapter.endSurahNumberAdapter.encode(endSurahNumber))
      execute.bindLong(13, queries.sessionAdapter.endAyahNumberAdapter.encode(endAyahNumber))
      // The adapter is called only for a non-null hasanat; a null hasanat binds NULL at index 14
      // directly, and recitationMode at index 16 is handled the same way.
      execute.bindLong(14, if (hasanat != null) {
              queries.sessionAdapter.hasanatAdapter.encode(hasanat)
          }
          else null)
      execute.bindBoolean(15, isDeleted)
      execute.bindString(16, if (recitationMode != null) {
              queries.sessionAdapter.recitationModeAdapter.encode(recitationMode)
          }
          else null)
      execute.bindBoolean(17, hasAudio)
      // syncedAtQuery fills index 18, the same position the whole-Session binder fills from
      // session.syncedAt.
      execute.bindLong(18, syncedAtQuery)
  }
}
