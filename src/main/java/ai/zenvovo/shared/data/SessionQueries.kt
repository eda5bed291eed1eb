package ai.zenvovo.shared.data

import ai.zenvovo.shared.wird.MistakeType
import ai.zenvovo.shared.wird.Position
import ai.zenvovo.shared.wird.RecitationMode
import ai.zenvovo.shared.wird.SessionType
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlDriver

/**
 * Columns with custom Kotlin types, such as enums, Int numbers and position lists, are decoded
 * through the two adapters. Transactions come from TransacterImpl.
 */
class SessionQueries(
  driver: SqlDriver,
  private val sessionAdapter: Session.Adapter,
  private val mistakeAdapter: Mistake.Adapter,
) : TransacterImpl(driver) {
  /**
   * The mapper reads columns by position, 0 to 18, in SELECT order. Adding or reordering a column
   * shifts every later index in all three queries. Columns read with !! throw if they hold NULL,
   * so a NULL sessionType, the surah or ayah numbers, or isDeleted fails the whole read. Integer
   * columns arrive as Long and go through the adapters to become Int. Rows with isDeleted true are
   * returned too. Listeners are notified on writes to the session table.
   */
  public fun <T : Any> selectAll(mapper: (
    id: String,
    groupId: String?,
    sessionType: SessionType,
    createdAt: Long,
    startedAt: Long,
    endedAt: Long,
    updatedAt: Long,
    date: String,
    duration: Long,
    isMemorization: Boolean?,
    startSurahNumber: Int,
    startAyahNumber: Int,
    endSurahNumber: Int,
    endAyahNumber: Int,
    hasanat: Int?,
    isDeleted: Boolean,
    recitationMode: RecitationMode?,
    hasAudio: Boolean?,
    syncedAt: Long?,
  ) -> T): Query<T> = Query(-828608065, arrayOf("session"), driver, "Session.sq", "selectAll",
      """
      |SELECT session.id, session.groupId, session.sessionType, session.createdAt, session.startedAt, session.endedAt, session.updatedAt, session.date, session.duration, session.isMemorization, session.startSurahNumber, session.startAyahNumber, session.endSurahNumber, session.endAyahNumber, session.hasanat, session.isDeleted, session.recitationMode, session.hasAudio, session.syncedAt
    |FROM session
      """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1),
      sessionAdapter.sessionTypeAdapter.decode(cursor.getString(2)!!),
      cursor.getLong(3)!!,
      cursor.getLong(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getString(7)!!,
      cursor.getLong(8)!!,
      cursor.getBoolean(9),
      sessionAdapter.startSurahNumberAdapter.decode(cursor.getLong(10)!!),
      sessionAdapter.startAyahNumberAdapter.decode(cursor.getLong(11)!!),
      sessionAdapter.endSurahNumberAdapter.decode(cursor.getLong(12)!!),
      sessionAdapter.endAyahNumberAdapter.decode(cursor.getLong(13)!!),
      cursor.getLong(14)?.let { sessionAdapter.hasanatAdapter.decode(it) },
      cursor.getBoolean(15)!!,
      cursor.getString(16)?.let { sessionAdapter.recitationModeAdapter.decode(it) },
      cursor.getBoolean(17),
      cursor.getLong(18)
    )
  }

  /**
   * Passes the 19 columns straight into Session in the same order. A new column needs a new
   * parameter both here and in the mapper.
   */
  public fun selectAll(): Query<Session> = selectAll { id, groupId, sessionType, createdAt,
      startedAt, endedAt, updatedAt, date, duration, isMemorization, startSurahNumber,
      startAyahNumber, endSurahNumber, endAyahNumber, hasanat, isDeleted, recitationMode, hasAudio,
      syncedAt ->
    Session(
      id,
      groupId,
      sessionType,
      createdAt,
      startedAt,
      endedAt,
      updatedAt,
      date,
      duration,
      isMemorization,
      startSurahNumber,
      startAyahNumber,
      endSurahNumber,
      endAyahNumber,
      hasanat,
      isDeleted,
      recitationMode,
      hasAudio,
      syncedAt
    )
  }

  /**
   * Because of the LEFT JOIN, this yields one row per session and mistake pair. A session with
   * three mistakes comes back three times with the same session columns. A session with no
   * mistakes comes back once, with every mistake column null, which is why all mistake parameters
   * are nullable. Callers that group by session must merge rows on id.
   */
  public fun <T : Any> selectAllWithMistakes(mapper: (
    id: String,
    groupId: String?,
    sessionType: SessionType,
    createdAt: Long,
    startedAt: Long,
    endedAt: Long,
    updatedAt: Long,
    date: String,
    duration: Long,
    isMemorization: Boolean?,
    startSurahNumber: Int,
    startAyahNumber: Int,
    endSurahNumber: Int,
    endAyahNumber: Int,
    hasanat: Int?,
    isDeleted: Boolean,
    recitationMode: RecitationMode?,
    hasAudio: Boolean?,
    syncedAt: Long?,
    id_: String?,
    sessionId: String?,
    type: MistakeType?,
    correctText: String?,
    actualText: String?,
    positions: List<Position>?,
    ayah: Int?,
    correctedUpToWordNumber: Int?,
    stateIndexStart: Int?,
    stateIndexEnd: Int?,
    startTimeMs: Int?,
    endTimeMs: Int?,
    createdAt_: Long?,
    updatedAt_: Long?,
    removedAt: Long?,
    createdBy: Long?,
    removedBy: Long?,
    mistakeSyncedAt: Long?,
  ) -> T): Query<T> = Query(-428596454, arrayOf("session", "mistake"), driver, "Session.sq",
      "selectAllWithMistakes", """
      |SELECT session.id, session.groupId, session.sessionType, session.createdAt, session.startedAt, session.endedAt, session.updatedAt, session.date, session.duration, session.isMemorization, session.startSurahNumber, session.startAyahNumber, session.endSurahNumber, session.endAyahNumber, session.hasanat, session.isDeleted, session.recitationMode, session.hasAudio, session.syncedAt, mistake.id, mistake.sessionId, mistake.mistakeType, mistake.expectedTranscript, mistake.receivedTranscript, mistake.positions, mistake.ayah, mistake.correctedUpToWordNumber, mistake.stateIndexStart, mistake.stateIndexEnd, mistake.startTimeMs, mistake.endTimeMs, mistake.createdAt, mistake.updatedAt, mistake.removedAt, mistake.createdBy, mistake.removedBy, mistake.syncedAt
      |FROM session
      |LEFT JOIN mistake ON session.id = mistake.sessionId
      """.trimMargin()
  ) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1),
      sessionAdapter.sessionTypeAdapter.decode(cursor.getString(2)!!),
      cursor.getLong(3)!!,
      cursor.getLong(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getString(7)!!,
      cursor.getLong(8)!!,
      cursor.getBoolean(9),
      sessionAdapter.startSurahNumberAdapter.decode(cursor.getLong(10)!!),
      sessionAdapter.startAyahNumberAdapter.decode(cursor.getLong(11)!!),
      sessionAdapter.endSurahNumberAdapter.decode(cursor.getLong(12)!!),
      sessionAdapter.endAyahNumberAdapter.decode(cursor.getLong(13)!!),
      cursor.getLong(14)?.let { sessionAdapter.hasanatAdapter.decode(it) },
      cursor.getBoolean(15)!!,
      cursor.getString(16)?.let { sessionAdapter.recitationModeAdapter.decode(it) },
      cursor.getBoolean(17),
      cursor.getLong(18),
      cursor.getString(19),
      cursor.getString(20),
      cursor.getString(21)?.let { mistakeAdapter.mistakeTypeAdapter.decode(it) },
      cursor.getString(22),
      cursor.getString(23),
      cursor.getString(24)?.let { mistakeAdapter.positionsAdapter.decode(it) },
      cursor.getLong(25)?.let { mistakeAdapter.ayahAdapter.decode(it) },
      cursor.getLong(26)?.let { mistakeAdapter.correctedUpToWordNumberAdapter.decode(it) },
      cursor.getLong(27)?.let { mistakeAdapter.stateIndexStartAdapter.decode(it) },
      cursor.getLong(28)?.let { mistakeAdapter.stateIndexEndAdapter.decode(it) },
      cursor.getLong(29)?.let { mistakeAdapter.startTimeMsAdapter.decode(it) },
      cursor.getLong(30)?.let { mistakeAdapter.endTimeMsAdapter.decode(it) },
      cursor.getLong(31),
      cursor.getLong(32),
      cursor.getLong(33),
      cursor.getLong(34),
      cursor.getLong(35),
      cursor.getLong(36)
    )
  }

  /**
   * The constructor reference works only while the SelectAllWithMistakes parameters match the
   * mapper's 37 parameters in order and type. The mistake columns are named id_, createdAt_ and
   * updatedAt_ to avoid clashing with the session columns of the same name. The type, correctText
   * and actualText values come from mistakeType, expectedTranscript and receivedTranscript.
   * Listeners are notified on writes to either the session or the mistake table.
   */
  public fun selectAllWithMistakes(): Query<SelectAllWithMistakes> = selectAllWithMistakes(
      ::SelectAllWithMistakes)

  /**
   * The filter checks only session.syncedAt. Mistakes whose own syncedAt is set still come back
   * with an unsynced session, and mistakes of a session with syncedAt set are never returned here.
   * Rows repeat per mistake exactly as in selectAllWithMistakes.
   */
  public fun <T : Any> selectUnsyncedWithMistakes(mapper: (
    id: String,
    groupId: String?,
    sessionType: SessionType,
    createdAt: Long,
    startedAt: Long,
    endedAt: Long,
    updatedAt: Long,
    date: String,
    duration: Long,
    isMemorization: Boolean?,
    startSurahNumber: Int,
    startAyahNumber: Int,
    endSurahNumber: Int,
    endAyahNumber: Int,
    hasanat: Int?,
    isDeleted: Boolean,
    recitationMode: RecitationMode?,
    hasAudio: Boolean?,
    syncedAt: Long?,
    id_: String?,
    sessionId: String?,
    type: MistakeType?,
    correctText: String?,
    actualText: String?,
    positions: List<Position>?,
    ayah: Int?,
    correctedUpToWordNumber: Int?,
    stateIndexStart: Int?,
    stateIndexEnd: Int?,
    startTimeMs: Int?,
    endTimeMs: Int?,
    createdAt_: Long?,
    updatedAt_: Long?,
    removedAt: Long?,
    createdBy: Long?,
    removedBy: Long?,
    mistakeSyncedAt: Long?,
  ) -> T): Query<T> = Query(1262083920, arrayOf("session", "mistake"), driver, "Session.sq",
      "selectUnsyncedWithMistakes", """
      |SELECT session.id, session.groupId, session.sessionType, session.createdAt, session.startedAt, session.endedAt, session.updatedAt, session.date, session.duration, session.isMemorization, session.startSurahNumber, session.startAyahNumber, session.endSurahNumber, session.endAyahNumber, session.hasanat, session.isDeleted, session.recitationMode, session.hasAudio, session.syncedAt, mistake.id, mistake.sessionId, mistake.mistakeType, mistake.expectedTranscript, mistake.receivedTranscript, mistake.positions, mistake.ayah, mistake.correctedUpToWordNumber, mistake.stateIndexStart, mistake.stateIndexEnd, mistake.startTimeMs, mistake.endTimeMs, mistake.createdAt, mistake.updatedAt, mistake.removedAt, mistake.createdBy, mistake.removedBy, mistake.syncedAt
      |FROM session
      |LEFT JOIN mistake ON session.id = mistake.sessionId
      |WHERE session.syncedAt IS NULL
      """.trimMargin()
  ) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1),
      sessionAdapter.sessionTypeAdapter.decode(cursor.getString(2)!!),
      cursor.getLong(3)!!,
      cursor.getLong(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getString(7)!!,
      cursor.getLong(8)!!,
      cursor.getBoolean(9),
      sessionAdapter.startSurahNumberAdapter.decode(cursor.getLong(10)!!),
      sessionAdapter.startAyahNumberAdapter.decode(cursor.getLong(11)!!),
      sessionAdapter.endSurahNumberAdapter.decode(cursor.getLong(12)!!),
      sessionAdapter.endAyahNumberAdapter.decode(cursor.getLong(13)!!),
      cursor.getLong(14)?.let { sessionAdapter.hasanatAdapter.decode(it) },
      cursor.getBoolean(15)!!,
      cursor.getString(16)?.let { sessionAdapter.recitationModeAdapter.decode(it) },
      cursor.getBoolean(17),
      cursor.getLong(18),
      cursor.getString(19),
      cursor.getString(20),
      cursor.getString(21)?.let { mistakeAdapter.mistakeTypeAdapter.decode(it) },
      cursor.getString(22),
      cursor.getString(23),
      cursor.getString(24)?.let { mistakeAdapter.positionsAdapter.decode(it) },
      cursor.getLong(25)?.let { mistakeAdapter.ayahAdapter.decode(it) },
      cursor.getLong(26)?.let { mistakeAdapter.correctedUpToWordNumberAdapter.decode(it) },
      cursor.getLong(27)?.let { mistakeAdapter.stateIndexStartAdapter.decode(it) },
      cursor.getLong(28)?.let { mistakeAdapter.stateIndexEndAdapter.decode(it) },
      cursor.getLong(29)?.let { mistakeAdapter.startTimeMsAdapter.decode(it) },
      cursor.getLong(30)?.let { mistakeAdapter.endTimeMsAdapter.decode(it) },
      cursor.getLong(31),
      cursor.getLong(32),
      cursor.getLong(33),
      cursor.getLong(34),
      cursor.getLong(35),
      cursor.getLong(36)
    )
  }
}
