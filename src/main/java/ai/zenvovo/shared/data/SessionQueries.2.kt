package ai.zenvovo.shared.data

import ai.zenvovo.shared.wird.MistakeType
import ai.zenvovo.shared.wird.Position
import ai.zenvovo.shared.wird.RecitationMode
import ai.zenvovo.shared.wird.SessionType
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlDriver

/**
 * Each query below names the tables it reads ("session", or "session" and "mistake"), so listeners
 * on that query are notified when those tables change; a query that joins mistake has to list
 * both. Cursor indexes in each mapper follow that query's own SELECT list and are not shared
 * between queries. For example, positions is column 24 in selectActiveSessionsWithMistakes but
 * column 22 in the memorization query, which leaves out both transcript columns. Integer columns
 * come back as Long and pass through the matching adapter to become Int or an enum. Nullable
 * columns are decoded only when present, via ?.let, so a NULL never reaches an adapter.
 */
public class SessionQueries(
  driver: SqlDriver,
  private val sessionAdapter: Session.Adapter,
  private val mistakeAdapter: Mistake.Adapter
) : TransacterImpl(driver) {
  // Maps each unsynced row straight into the generated row class.
  public fun selectUnsyncedWithMistakes(): Query<SelectUnsyncedWithMistakes> =
      selectUnsyncedWithMistakes(::SelectUnsyncedWithMistakes)

  /**
   * Columns 0–18 are read in SELECT-list order and handed to the mapper in that same order. Some
   * columns are read with !!: id, sessionType, the four timestamps, date, duration, the surah and
   * ayah numbers, and isDeleted. A NULL in any of those throws a NullPointerException while
   * mapping. Because of the WHERE clause, isDeleted is always false in what this query returns.
   * Only "session" is watched, so changes to mistake do not re-run it.
   */
  public fun <T : Any> selectActiveSessions(mapper: (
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
  ) -> T): Query<T> = Query(-1130318107, arrayOf("session"), driver, "Session.sq",
      "selectActiveSessions",
      """
          |SELECT session.id, session.groupId, session.sessionType, session.createdAt, session.startedAt, session.endedAt, session.updatedAt, session.date, session.duration, session.isMemorization, session.startSurahNumber, session.startAyahNumber, session.endSurahNumber, session.endAyahNumber, session.hasanat, session.isDeleted, session.recitationMode, session.hasAudio, session.syncedAt
          |FROM session
          |WHERE session.isDeleted = 0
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
   * Passes the nineteen columns positionally into Session, so the lambda's parameter order must
   * stay aligned with the constructor. Swapping two values of the same type, such as startedAt and
   * endedAt, would still compile.
   */
  public fun selectActiveSessions(): Query<Session> = selectActiveSessions { id, groupId,
      sessionType, createdAt, startedAt, endedAt, updatedAt, date, duration, isMemorization,
      startSurahNumber, startAyahNumber, endSurahNumber, endAyahNumber, hasanat, isDeleted,
      recitationMode, hasAudio, syncedAt ->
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
   * Get all active sessions (non-soft-deleted) with their mistakes in a flat row format.
   *
   * Returns flat rows: (Session + Mistake) joined together, fetched in a single query
   * using LEFT JOIN.
   *
   * IMPORTANT:
   * - Excludes soft-deleted sessions (isDeleted = false)
   * - LEFT JOIN means sessions without mistakes will have NULL values for mistake columns
   *
   * @param mapper Function that transforms the flat row into the result type
   * @return Query of rows containing session and mistake data
   */
  public fun <T : Any> selectActiveSessionsWithMistakes(mapper: (
    sessionId: String,
    groupId: String?,
    sessionType: SessionType,
    sessionCreatedAt: Long,
    sessionStartedAt: Long,
    sessionEndedAt: Long,
    sessionUpdatedAt: Long,
    date: String,
    duration: Long,
    isMemorizationSession: Boolean?,
    startSurahNumber: Int,
    startAyahNumber: Int,
    endSurahNumber: Int,
    endAyahNumber: Int,
    hasanat: Int?,
    sessionIsDeleted: Boolean,
    recitationMode: RecitationMode?,
    hasAudio: Boolean?,
    sessionSyncedAt: Long?,
    mistakeId: String?,
    mistakeSessionId: String?,
    mistakeType: MistakeType?,
    expectedTranscript: String?,
    receivedTranscript: String?,
    positions: List<Position>?,
    ayah: Int?,
    correctedUpToWordNumber: Int?,
    stateIndexStart: Int?,
    stateIndexEnd: Int?,
    startTimeMs: Int?,
    endTimeMs: Int?,
    mistakeCreatedAt: Long?,
    mistakeUpdatedAt: Long?,
    mistakeRemovedAt: Long?,
    mistakeCreatedBy: Long?,
    mistakeRemovedBy: Long?,
    mistakeSyncedAt: Long?,
  ) -> T): Query<T> = Query(-1498685632, arrayOf("session", "mistake"), driver, "Session.sq",
      "selectActiveSessionsWithMistakes",
      """
          |SELECT session.id, session.groupId, session.sessionType, session.createdAt, session.startedAt, session.endedAt, session.updatedAt, session.date, session.duration, session.isMemorization, session.startSurahNumber, session.startAyahNumber, session.endSurahNumber, session.endAyahNumber, session.hasanat, session.isDeleted, session.recitationMode, session.hasAudio, session.syncedAt, mistake.id, mistake.sessionId, mistake.mistakeType, mistake.expectedTranscript, mistake.receivedTranscript, mistake.positions, mistake.ayah, mistake.correctedUpToWordNumber, mistake.stateIndexStart, mistake.stateIndexEnd, mistake.startTimeMs, mistake.endTimeMs, mistake.createdAt, mistake.updatedAt, mistake.removedAt, mistake.createdBy, mistake.removedBy, mistake.syncedAt
          |FROM session
          |LEFT JOIN mistake ON session.id = mistake.sessionId
          |WHERE session.isDeleted = 0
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
   * The unsuffixed createdAt, updatedAt and syncedAt are the session's columns, while createdAt_,
   * updatedAt_ and syncedAt_ are the mistake's. There is one row per session–mistake pair. A
   * session with three mistakes yields three rows repeating the same session columns, and a
   * session with none yields one row whose columns 19–36 are all null. A caller wanting one entry
   * per session therefore has to group rows by id. The WHERE clause filters sessions only, so
   * mistakes with removedAt set are still returned. With no ORDER BY, the row order is not fixed.
   */
  public fun selectActiveSessionsWithMistakes(): Query<SelectActiveSessionsWithMistakes> =
      selectActiveSessionsWithMistakes { id, groupId, sessionType, createdAt, startedAt, endedAt,
      updatedAt, date, duration, isMemorization, startSurahNumber, startAyahNumber, endSurahNumber,
      endAyahNumber, hasanat, sessionIsDeleted, recitationMode, hasAudio, syncedAt, mistakeId,
      sessionId, mistakeType, expectedTranscript, receivedTranscript, positions, ayah,
      correctedUpToWordNumber, stateIndexStart, stateIndexEnd, startTimeMs, endTimeMs, createdAt_,
      updatedAt_, removedAt, createdBy, removedBy, syncedAt_ ->
    SelectActiveSessionsWithMistakes(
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
      sessionIsDeleted,
      recitationMode,
      hasAudio,
      syncedAt,
      mistakeId,
      sessionId,
      mistakeType,
      expectedTranscript,
      receivedTranscript,
      positions,
      ayah,
      correctedUpToWordNumber,
      stateIndexStart,
      stateIndexEnd,
      startTimeMs,
      endTimeMs,
      createdAt_,
      updatedAt_,
      removedAt,
      createdBy,
      removedBy,
      syncedAt_
    )
  }

  /**
   * Get memorization sessions with their mistakes in newest-first order.
   *
   * Returns flat rows: (Session + Mistake) joined together, limited to memorization RECITE sessions.
   *
   * IMPORTANT:
   * - Filters to RECITE sessions with isMemorization = true
   * - Ordered by startedAt DESC (newest first)
   * - LEFT JOIN means sessions without mistakes will have NULL values for mistake columns
   * - Does NOT select expectedTranscript/receivedTranscript from Mistake table
   *
   * @param mapper Function that transforms the flat row into the result type
   * @return Query of rows containing session and mistake data
   */
  public fun <T : Any> selectMemorizationSessionsWithMistakesNewestFirst(mapper: (
    id: String,
    groupId: String?,
    sessionType: SessionType,
    sessionCreatedAt: Long,
    sessionStartedAt: Long,
    sessionEndedAt: Long,
    sessionUpdatedAt: Long,
    date: String,
    duration: Long,
    isMemorizationSession: Boolean?,
    startSurahNumber: Int,
    startAyahNumber: Int,
    endSurahNumber: Int,
    endAyahNumber: Int,
    hasanat: Int?,
    sessionIsDeleted: Boolean,
    recitationMode: RecitationMode?,
    hasAudio: Boolean?,
    sessionSyncedAt: Long?,
    mistakeId: String?,
    mistakeSessionId: String?,
    mistakeType: MistakeType?,
    positions: List<Position>?,
    ayah: Int?,
    correctedUpToWordNumber: Int?,
    stateIndexStart: Int?,
    stateIndexEnd: Int?,
    startTimeMs: Int?,
    endTimeMs: Int?,
    mistakeCreatedAt: Long?,
    mistakeUpdatedAt: Long?,
    mistakeRemovedAt: Long?,
    mistakeCreatedBy: Long?,
    mistakeRemovedBy: Long?,
  ) -> T): Query<T> = Query(-2006761500, arrayOf("session", "mistake"), driver, "Session.sq",
      "selectMemorizationSessionsWithMistakesNewestFirst",
      """
          |SELECT
          |  s.id, s.groupId, s.sessionType, s.createdAt, s.startedAt, s.endedAt, s.updatedAt, s.date, s.duration, s.isMemorization, s.startSurahNumber, s.startAyahNumber, s.endSurahNumber, s.endAyahNumber, s.hasanat, s.isDeleted, s.recitationMode, s.hasAudio, s.syncedAt,
          |  -- Mistakes without expected/received text columns (to reduce memory usage)
          |  m.id,
          |  m.sessionId,
          |  m.mistakeType,
          |  m.positions,
          |  m.ayah,
          |  m.correctedUpToWordNumber,
          |  m.stateIndexStart,
          |  m.stateIndexEnd,
          |  m.startTimeMs,
          |  m.endTimeMs,
          |  m.createdAt,
          |  m.updatedAt,
          |  m.removedAt,
          |  m.createdBy,
          |  m.removedBy
          |FROM session s
          |LEFT JOIN mistake m ON s.id = m.sessionId
          |WHERE s.isDeleted = 0
          |  AND s.sessionType = 'RECITE'
          |  AND s.isMemorization = 1
          |ORDER BY s.startedAt DESC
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
      cursor.getLong(18),
      cursor.getString(19),
      cursor.getString(20),
      cursor.getString(21)?.let { mistakeAdapter.mistakeTypeAdapter.decode(it) },
      cursor.getString(22)?.let { mistakeAdapter.positionsAdapter.decode(it) },
      cursor.getLong(23)?.let { mistakeAdapter.ayahAdapter.decode(it) },
      cursor.getLong(24)?.let { mistakeAdapter.correctedUpToWordNumberAdapter.decode(it) },
      cursor.getLong(25)?.let { mistakeAdapter.stateIndexStartAdapter.decode(it) },
      cursor.getLong(26)?.let { mistakeAdapter.stateIndexEndAdapter.decode(it) },
      cursor.getLong(27)?.let { mistakeAdapter.startTimeMsAdapter.decode(it) },
      cursor.getLong(28)?.let { mistakeAdapter.endTimeMsAdapter.decode(it) },
      cursor.getLong(29),
      cursor.getLong(30),
      cursor.getLong(31),
      cursor.getLong(32),
      cursor.getLong(33)
    )
  }
}
