/*
 * Reads and writes the session table, alone or left-joined with mistake, through a SQLDelight
 * driver. Each read has a generic form and a typed form: the generic one's cursor lambda takes
 * columns by index, decodes them with sessionAdapter or mistakeAdapter and passes them to a
 * caller's mapper, and the typed one supplies a row-class constructor as that mapper. Fixed SQL
 * goes through the library's Query factory, while SQL with arguments goes through inner Query
 * subclasses that bind those arguments on each execute and register listeners per table. Every
 * write runs driver.execute and then notifyQueries for session, so listening queries run again;
 * the delete, update...ById and correction writes also set syncedAt to NULL, which the unsynced
 * reads select on.
 */
package ai.zenvovo.shared.data

import ai.zenvovo.shared.data.session.SelectLatestSyncedUpdatedAt
import ai.zenvovo.shared.data.session.SelectLatestUpdatedAt
import ai.zenvovo.shared.wird.MistakeType
import ai.zenvovo.shared.wird.Position
import ai.zenvovo.shared.wird.RecitationMode
import ai.zenvovo.shared.wird.SessionType
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * Holds the two column adapters for its whole lifetime, while driver, notifyQueries and
 * createArguments come from TransacterImpl. sessionAdapter converts the sessionType, surah and
 * ayah, hasanat and recitationMode columns of session in both directions. mistakeAdapter converts
 * the mistake columns of joined rows and the ayah column of selectWirdMistakeAyahs. Both are
 * internal, so other code in the same module can reach them.
 */
class SessionQueries(
  driver: SqlDriver,
  internal val sessionAdapter: Session.Adapter,
  internal val mistakeAdapter: Mistake.Adapter,
) : TransacterImpl(driver) {
  /**
   * Reads every session row, soft-deleted ones included, with no WHERE and no ORDER BY, so row
   * order is whatever SQLite returns. A NULL in a column read with !! (id, sessionType, the four
   * timestamps, date, duration, the four surah and ayah numbers, isDeleted) throws a
   * NullPointerException while the row is mapped. A NULL hasanat or recitationMode reaches the
   * mapper as null without touching an adapter. The query listens only on session, so a change to
   * mistake alone does not re-run it.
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
   * Typed form: the 19 decoded values go into the Session constructor in SELECT order. Adding a
   * column therefore means changing the SQL, the cursor indexes and this argument list together.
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
   * Left join of session to mistake with no filter. A session with three mistakes yields three
   * rows carrying the same session columns, and a session without mistakes yields one row whose
   * columns 19 to 36 are all NULL. Callers that want one object per session have to group the rows
   * by session id. Soft-deleted sessions and mistakes whose removedAt is set are both included.
   * The query listens on both tables, so inserting a mistake alone also re-runs it.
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
   * The constructor reference works as the mapper because SelectAllWithMistakes takes the same 37
   * values in the same order as the mapper type above. Reordering either one breaks compilation,
   * or, for neighbours of the same type, silently swaps fields.
   */
  public fun selectAllWithMistakes(): Query<SelectAllWithMistakes> = selectAllWithMistakes(
      ::SelectAllWithMistakes)

  /**
   * Same join and column list as selectAllWithMistakes, limited to sessions whose syncedAt is
   * NULL. The filter is on the session only, so mistake.syncedAt at column 36 plays no part in
   * which rows come back. Soft-deleted sessions are included. Because deleteSessionById clears
   * syncedAt, a deleted session shows up here with isDeleted true.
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

  /*
   * Each query below names the tables it reads ("session", or "session" and "mistake"), so listeners
   * on that query are notified when those tables change; a query that joins mistake has to list
   * both. Cursor indexes in each mapper follow that query's own SELECT list and are not shared
   * between queries. For example, positions is column 24 in selectActiveSessionsWithMistakes but
   * column 22 in the memorization query, which leaves out both transcript columns. Integer columns
   * come back as Long and pass through the matching adapter to become Int or an enum. Nullable
   * columns are decoded only when present, via ?.let, so a NULL never reaches an adapter.
   */
  // Maps each unsynced row straight into the generated row class.
  public fun selectUnsyncedWithMistakes(): Query<SelectUnsyncedWithMistakes> =
      selectUnsyncedWithMistakes(::SelectUnsyncedWithMistakes)

  /**
   * Same 19 columns as selectAll, but only rows with isDeleted = 0, in no stated order. Because
   * the filter leaves out every soft-deleted row, the isDeleted value handed to the mapper is
   * always false here.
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
   * Builds one Session per non-deleted row of selectActiveSessions, with the values in SELECT
   * order.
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
   * The lambda forwards all 37 values to SelectActiveSessionsWithMistakes in the order they
   * arrive. session.syncedAt arrives as syncedAt, and mistake.syncedAt arrives as syncedAt_, the
   * last argument. A session with no mistakes gives a single object whose mistake fields are all
   * null.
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


  /**
   * Forwards the 34 values of the transcript-free row to
   * SelectMemorizationSessionsWithMistakesNewestFirst. Besides the two transcript columns, the SQL
   * also leaves out mistake.syncedAt, so the last value is m.removedBy. Rows are ordered by
   * startedAt descending only, so the mistakes of one session come in no stated order.
   */
  public fun selectMemorizationSessionsWithMistakesNewestFirst(): Query<SelectMemorizationSessionsWithMistakesNewestFirst>
      = selectMemorizationSessionsWithMistakesNewestFirst { id, groupId, sessionType, createdAt,
      startedAt, endedAt, updatedAt, date, duration, isMemorization, startSurahNumber,
      startAyahNumber, endSurahNumber, endAyahNumber, hasanat, isDeleted, recitationMode, hasAudio,
      syncedAt, id_, sessionId, mistakeType, positions, ayah, correctedUpToWordNumber,
      stateIndexStart, stateIndexEnd, startTimeMs, endTimeMs, createdAt_, updatedAt_, removedAt,
      createdBy, removedBy ->
    SelectMemorizationSessionsWithMistakesNewestFirst(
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
      syncedAt,
      id_,
      sessionId,
      mistakeType,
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
      removedBy
    )
  }

  /**
   * Non-deleted RECITE memorization sessions in CORRECTION or DETECTION mode, oldest first,
   * left-joined with their mistakes. The mistake columns leave out the expected/received
   * transcript text.
   */
  public fun <T : Any> selectMmdMemorizationSessionsWithMistakesOldestFirst(mapper: (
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
    mistakeType: MistakeType?,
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
  ) -> T): Query<T> = Query(1_990_302_475, arrayOf("session", "mistake"), driver, "Session.sq",
      "selectMmdMemorizationSessionsWithMistakesOldestFirst",
      """
      |SELECT
      |  s.id, s.groupId, s.sessionType, s.createdAt, s.startedAt, s.endedAt, s.updatedAt, s.date, s.duration, s.isMemorization, s.startSurahNumber, s.startAyahNumber, s.endSurahNumber, s.endAyahNumber, s.hasanat, s.isDeleted, s.recitationMode, s.hasAudio, s.syncedAt,
      |  -- Mistakes WITHOUT the expected/received transcript text columns. The FSRS
      |  -- replay never reads transcripts, and dropping these two large Arabic-text
      |  -- columns from a 50k+-row join slashes marshaling cost — especially the
      |  -- JNI/CursorWindow overhead on Android. Mirrors
      |  -- selectMemorizationSessionsWithMistakesNewestFirst (mapped WithoutText).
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
      |    AND s.sessionType = 'RECITE'
      |    AND s.isMemorization = 1
      |    AND (s.recitationMode = 'CORRECTION' OR s.recitationMode = 'DETECTION')
      |ORDER BY s.startedAt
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

  /**
   * Forwards the 34 values to SelectMmdMemorizationSessionsWithMistakesOldestFirst. The SQL sorts
   * by startedAt ascending only, so the mistakes of one session come in no stated order. Rows of
   * two sessions with equal startedAt have no fixed order relative to each other. Removed
   * mistakes, those with removedAt set, are not filtered out.
   */
  public fun selectMmdMemorizationSessionsWithMistakesOldestFirst(): Query<SelectMmdMemorizationSessionsWithMistakesOldestFirst>
      = selectMmdMemorizationSessionsWithMistakesOldestFirst { id, groupId, sessionType, createdAt,
      startedAt, endedAt, updatedAt, date, duration, isMemorization, startSurahNumber,
      startAyahNumber, endSurahNumber, endAyahNumber, hasanat, isDeleted, recitationMode, hasAudio,
      syncedAt, id_, sessionId, mistakeType, positions, ayah, correctedUpToWordNumber,
      stateIndexStart, stateIndexEnd, startTimeMs, endTimeMs, createdAt_, updatedAt_, removedAt,
      createdBy, removedBy ->
    SelectMmdMemorizationSessionsWithMistakesOldestFirst(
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
      syncedAt,
      id_,
      sessionId,
      mistakeType,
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
      removedBy
    )
  }

  /**
   * Same row shape as [selectMmdMemorizationSessionsWithMistakesOldestFirst], filtered by
   * [boundaryStartedAt].
   */
  public fun <T : Any> selectMmdMemorizationSessionsWithMistakesAfterStartedAt(boundaryStartedAt: Long, mapper: (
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
    mistakeType: MistakeType?,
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
  ) -> T): Query<T> = SelectMmdMemorizationSessionsWithMistakesAfterStartedAtQuery<T>(boundaryStartedAt) { cursor ->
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

  /**
   * Typed form of the boundary read. The inner query keeps only sessions with startedAt strictly
   * greater than boundaryStartedAt, while selectSrsSourceFingerprintAtBoundary counts those with
   * startedAt at or below the same value. For one boundary the two therefore split the qualifying
   * sessions with no overlap. With boundary 500, a session started at 500 is counted by the
   * fingerprint and left out here, and one started at 501 is returned here.
   */
  public fun selectMmdMemorizationSessionsWithMistakesAfterStartedAt(boundaryStartedAt: Long): Query<SelectMmdMemorizationSessionsWithMistakesAfterStartedAt>
      = selectMmdMemorizationSessionsWithMistakesAfterStartedAt(boundaryStartedAt) { id, groupId,
      sessionType, createdAt, startedAt, endedAt, updatedAt, date, duration, isMemorization,
      startSurahNumber, startAyahNumber, endSurahNumber, endAyahNumber, hasanat, isDeleted,
      recitationMode, hasAudio, syncedAt, id_, sessionId, mistakeType, positions, ayah,
      correctedUpToWordNumber, stateIndexStart, stateIndexEnd, startTimeMs, endTimeMs, createdAt_,
      updatedAt_, removedAt, createdBy, removedBy ->
    SelectMmdMemorizationSessionsWithMistakesAfterStartedAt(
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
      syncedAt,
      id_,
      sessionId,
      mistakeType,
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
      removedBy
    )
  }

  /**
   * Generic form of the fingerprint limited to sessions started at or before boundaryStartedAt.
   * Columns 0 and 2 are read with !!. The SQL computes them with COUNT and COALESCE, so when
   * nothing qualifies both come back as 0 rather than NULL.
   */
  public fun <T : Any> selectSrsSourceFingerprintAtBoundary(boundaryStartedAt: Long, mapper: (
    sessionsCount: Long,
    maxUpdatedAt: Long?,
    maxStartedAt: Long,
  ) -> T): Query<T> = SelectSrsSourceFingerprintAtBoundaryQuery<T>(boundaryStartedAt) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1),
      cursor.getLong(2)!!
    )
  }

  /**
   * Wraps the three aggregate values into SelectSrsSourceFingerprintAtBoundary. The SQL aggregates
   * without GROUP BY, so it yields exactly one row even when no session qualifies.
   */
  public fun selectSrsSourceFingerprintAtBoundary(boundaryStartedAt: Long): Query<SelectSrsSourceFingerprintAtBoundary>
      = selectSrsSourceFingerprintAtBoundary(boundaryStartedAt) { sessionsCount, maxUpdatedAt,
      maxStartedAt ->
    SelectSrsSourceFingerprintAtBoundary(
      sessionsCount,
      maxUpdatedAt,
      maxStartedAt
    )
  }

  /**
   * Over non-deleted RECITE memorization sessions in CORRECTION or DETECTION mode: their count,
   * the latest `updatedAt` of those sessions and their mistakes, and the latest `startedAt`.
   */
  public fun <T : Any> selectSrsSourceFingerprint(mapper: (
    sessionsCount: Long,
    maxUpdatedAt: Long?,
    maxStartedAt: Long,
  ) -> T): Query<T> = Query(946_719_191, arrayOf("session", "mistake"), driver, "Session.sq",
      "selectSrsSourceFingerprint",
      """
      |SELECT
      |  COUNT(*) AS sessionsCount,
      |  max(
      |    COALESCE(MAX(session.updatedAt), 0),
      |    (SELECT COALESCE(MAX(m.updatedAt), 0)
      |     FROM mistake m
      |     JOIN session s2 ON s2.id = m.sessionId
      |     WHERE s2.isDeleted = 0
      |       AND s2.sessionType = 'RECITE'
      |       AND s2.isMemorization = 1
      |       AND (s2.recitationMode = 'CORRECTION' OR s2.recitationMode = 'DETECTION'))
      |  ) AS maxUpdatedAt,
      |  COALESCE(MAX(session.startedAt), 0) AS maxStartedAt
      |FROM session
      |WHERE session.isDeleted = 0
      |  AND session.sessionType = 'RECITE'
      |  AND session.isMemorization = 1
      |  AND (session.recitationMode = 'CORRECTION' OR session.recitationMode = 'DETECTION')
      """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1),
      cursor.getLong(2)!!
    )
  }

  /**
   * Typed form of the unbounded fingerprint. The outer two-argument max is SQLite's scalar
   * maximum, taken over the two aggregate results. Worked case: two qualifying sessions with
   * updatedAt 300 and 450, started at 100 and 200, one of them having a mistake with updatedAt
   * 600. This gives sessionsCount 2, maxUpdatedAt max(450, 600) = 600 and maxStartedAt 200. With
   * no qualifying session the row is 0, 0, 0.
   */
  public fun selectSrsSourceFingerprint(): Query<SelectSrsSourceFingerprint>
      = selectSrsSourceFingerprint { sessionsCount, maxUpdatedAt, maxStartedAt ->
    SelectSrsSourceFingerprint(
      sessionsCount,
      maxUpdatedAt,
      maxStartedAt
    )
  }

  /**
   * All non-deleted RECITE sessions, oldest first, left-joined with their mistakes including the
   * transcript columns.
   */
  public fun <T : Any> selectRecitationSessionsOldestFirstWithMistakes(mapper: (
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
    createdAt_: Long?,
    updatedAt_: Long?,
    removedAt: Long?,
    createdBy: Long?,
    removedBy: Long?,
    syncedAt_: Long?,
  ) -> T): Query<T> = Query(-551_288_557, arrayOf("session", "mistake"), driver, "Session.sq",
      "selectRecitationSessionsOldestFirstWithMistakes",
      """
      |SELECT session.id, session.groupId, session.sessionType, session.createdAt, session.startedAt, session.endedAt, session.updatedAt, session.date, session.duration, session.isMemorization, session.startSurahNumber, session.startAyahNumber, session.endSurahNumber, session.endAyahNumber, session.hasanat, session.isDeleted, session.recitationMode, session.hasAudio, session.syncedAt, mistake.id, mistake.sessionId, mistake.mistakeType, mistake.expectedTranscript, mistake.receivedTranscript, mistake.positions, mistake.ayah, mistake.correctedUpToWordNumber, mistake.stateIndexStart, mistake.stateIndexEnd, mistake.startTimeMs, mistake.endTimeMs, mistake.createdAt, mistake.updatedAt, mistake.removedAt, mistake.createdBy, mistake.removedBy, mistake.syncedAt
      |FROM session
      |LEFT JOIN mistake ON session.id = mistake.sessionId
      |WHERE session.isDeleted = 0 AND session.sessionType = 'RECITE'
      |ORDER BY session.startedAt ASC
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
   * Values go into SelectRecitationSessionsOldestFirstWithMistakes by position. The first is
   * session.id, the twentieth is mistake.id, the twenty-third and twenty-fourth are the two
   * transcript columns, and the last is mistake.syncedAt. Rows come oldest first, one per mistake,
   * or one per session when it has none.
   */
  public fun selectRecitationSessionsOldestFirstWithMistakes():
      Query<SelectRecitationSessionsOldestFirstWithMistakes> =
      selectRecitationSessionsOldestFirstWithMistakes { id, userId, sessionType, startTime, endTime,
      startPageNumber, endPageNumber, date, localUpdatedAt, isCompleted, startSurahNumber,
      startAyahNumber, endSurahNumber, endAyahNumber, hasanat, automaticallyEvaluateAccuracy,
      recitationMode, isResumeSession, lastViewedAyahNumber, mistakeId, mistakeSessionId_,
      mistakeType, mistakeResourceInfoId, mistakeIdLocation, positions, ayah,
      correctedUpToWordNumber, stateIndexStart, stateIndexEnd, startTimeMs, endTimeMs,
      actualDurationMs, referenceDurationMs, recitationDelayMs, pauseDurationMs,
      breathDurationMs, syncedAt_ ->
    SelectRecitationSessionsOldestFirstWithMistakes(
      id,
      userId,
      sessionType,
      startTime,
      endTime,
      startPageNumber,
      endPageNumber,
      date,
      localUpdatedAt,
      isCompleted,
      startSurahNumber,
      startAyahNumber,
      endSurahNumber,
      endAyahNumber,
      hasanat,
      automaticallyEvaluateAccuracy,
      recitationMode,
      isResumeSession,
      lastViewedAyahNumber,
      mistakeId,
      mistakeSessionId_,
      mistakeType,
      mistakeResourceInfoId,
      mistakeIdLocation,
      positions,
      ayah,
      correctedUpToWordNumber,
      stateIndexStart,
      stateIndexEnd,
      startTimeMs,
      endTimeMs,
      actualDurationMs,
      referenceDurationMs,
      recitationDelayMs,
      pauseDurationMs,
      breathDurationMs,
      syncedAt_,
    )
  }

  /**
   * Generic form of the timestamp-filtered query. startedAt is passed to the query as its only
   * argument. The mapper receives 37 values, one for each cursor column read below (0 to 36).
   */
  public fun <T : Any> selectRecitationSessionsOldestFirstWithMistakesAfterTimestamp(
    startedAt: Long,
    mapper: (
      id: String,
      userId: String?,
      sessionType: SessionType,
      startTime: Long,
      endTime: Long,
      startPageNumber: Long,
      endPageNumber: Long,
      date: String,
      localUpdatedAt: Long,
      isCompleted: Boolean?,
      startSurahNumber: Int,
      startAyahNumber: Int,
      endSurahNumber: Int,
      endAyahNumber: Int,
      hasanat: Int?,
      automaticallyEvaluateAccuracy: Boolean,
      recitationMode: RecitationMode?,
      isResumeSession: Boolean?,
      lastViewedAyahNumber: Long?,
      mistakeId: String?,
      mistakeSessionId_: String?,
      mistakeType: MistakeType?,
      mistakeResourceInfoId: String?,
      mistakeIdLocation: String?,
      positions: List<Position>?,
      ayah: Int?,
      correctedUpToWordNumber: Int?,
      stateIndexStart: Int?,
      stateIndexEnd: Int?,
      startTimeMs: Int?,
      endTimeMs: Int?,
      actualDurationMs: Long?,
      referenceDurationMs: Long?,
      recitationDelayMs: Long?,
      pauseDurationMs: Long?,
      breathDurationMs: Long?,
      syncedAt_: Long?,
    ) -> T,
  ): Query<T> = SelectRecitationSessionsOldestFirstWithMistakesAfterTimestampQuery(startedAt) {
      // Runs once per result row, after the inner class has bound startedAt. The column indexes
      // follow that class's SELECT, which has the same column list as
      // selectRecitationSessionsOldestFirstWithMistakes, so the two mappers read identical
      // positions.
      cursor ->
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
      cursor.getLong(36),
    )
  }

  /**
   * Typed form of the timestamp-filtered read: only non-deleted RECITE sessions that started
   * strictly after startedAt, oldest first, each joined to its mistakes. Passing the startedAt of
   * the last session seen returns only later sessions. A session started at exactly that time is
   * not returned again.
   */
  public fun selectRecitationSessionsOldestFirstWithMistakesAfterTimestamp(startedAt: Long):
      Query<SelectRecitationSessionsOldestFirstWithMistakesAfterTimestamp> =
      selectRecitationSessionsOldestFirstWithMistakesAfterTimestamp(startedAt) { id, userId,
      sessionType, startTime, endTime, startPageNumber, endPageNumber, date, localUpdatedAt,
      isCompleted, startSurahNumber, startAyahNumber, endSurahNumber, endAyahNumber, hasanat,
      automaticallyEvaluateAccuracy, recitationMode, isResumeSession, lastViewedAyahNumber,
      mistakeId, mistakeSessionId_, mistakeType, mistakeResourceInfoId, mistakeIdLocation,
      positions, ayah, correctedUpToWordNumber, stateIndexStart, stateIndexEnd, startTimeMs,
      endTimeMs, actualDurationMs, referenceDurationMs, recitationDelayMs, pauseDurationMs,
      breathDurationMs, syncedAt_ ->
    SelectRecitationSessionsOldestFirstWithMistakesAfterTimestamp(
      id,
      userId,
      sessionType,
      startTime,
      endTime,
      startPageNumber,
      endPageNumber,
      date,
      localUpdatedAt,
      isCompleted,
      startSurahNumber,
      startAyahNumber,
      endSurahNumber,
      endAyahNumber,
      hasanat,
      automaticallyEvaluateAccuracy,
      recitationMode,
      isResumeSession,
      lastViewedAyahNumber,
      mistakeId,
      mistakeSessionId_,
      mistakeType,
      mistakeResourceInfoId,
      mistakeIdLocation,
      positions,
      ayah,
      correctedUpToWordNumber,
      stateIndexStart,
      stateIndexEnd,
      startTimeMs,
      endTimeMs,
      actualDurationMs,
      referenceDurationMs,
      recitationDelayMs,
      pauseDurationMs,
      breathDurationMs,
      syncedAt_,
    )
  }

  /**
   * Generic form of the wird session read. The seven arguments go unchanged into
   * SelectWirdSessionsQuery, which binds them. The cursor lambda decodes the 19 session columns
   * the same way selectAll does. Rows come oldest first by startedAt.
   */
  public fun <T : Any> selectWirdSessions(
    iterationStartedAt: Long?,
    iterationEndedAt: Long?,
    includeRecitation: Boolean,
    action: String,
    includeOffPlatform: Boolean,
    includeReading: Boolean,
    includeListening: Boolean,
    mapper: (
      id: String,
      userId: String?,
      sessionType: SessionType,
      startTime: Long,
      endTime: Long,
      startPageNumber: Long,
      endPageNumber: Long,
      date: String,
      localUpdatedAt: Long,
      isCompleted: Boolean?,
      startSurahNumber: Int,
      startAyahNumber: Int,
      endSurahNumber: Int,
      endAyahNumber: Int,
      hasanat: Int?,
      automaticallyEvaluateAccuracy: Boolean,
      recitationMode: RecitationMode?,
      isResumeSession: Boolean?,
      lastViewedAyahNumber: Long?,
    ) -> T,
  ): Query<T> = SelectWirdSessionsQuery(iterationStartedAt, iterationEndedAt, includeRecitation,
      action, includeOffPlatform, includeReading, includeListening) { cursor ->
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
   * Typed form: the 19 values go into the Session constructor by position, first to last in SELECT
   * order, so one Session comes back per matching session row.
   */
  public fun selectWirdSessions(
    iterationStartedAt: Long?,
    iterationEndedAt: Long?,
    includeRecitation: Boolean,
    action: String,
    includeOffPlatform: Boolean,
    includeReading: Boolean,
    includeListening: Boolean,
  ): Query<Session> = selectWirdSessions(iterationStartedAt, iterationEndedAt, includeRecitation,
      action, includeOffPlatform, includeReading, includeListening) { id, userId, sessionType,
      startTime, endTime, startPageNumber, endPageNumber, date, localUpdatedAt, isCompleted,
      startSurahNumber, startAyahNumber, endSurahNumber, endAyahNumber, hasanat,
      automaticallyEvaluateAccuracy, recitationMode, isResumeSession, lastViewedAyahNumber ->
    Session(
      id,
      userId,
      sessionType,
      startTime,
      endTime,
      startPageNumber,
      endPageNumber,
      date,
      localUpdatedAt,
      isCompleted,
      startSurahNumber,
      startAyahNumber,
      endSurahNumber,
      endAyahNumber,
      hasanat,
      automaticallyEvaluateAccuracy,
      recitationMode,
      isResumeSession,
      lastViewedAyahNumber
    )
  }

  /**
   * Generic form of the wird mistake read. It returns one row per matching mistake, not one per
   * session. Column 0 is m.sessionId and column 1 is m.ayah. ayah is read with !!, so a matching
   * mistake whose ayah is NULL makes mapping throw.
   */
  public fun <T : Any> selectWirdMistakeAyahs(
    iterationStartedAt: Long?,
    iterationEndedAt: Long?,
    includeRecitation: Boolean,
    action: String,
    includeOffPlatform: Boolean,
    includeReading: Boolean,
    includeListening: Boolean,
    mapper: (keyKind: String, keyValue: Int) -> T,
  ): Query<T> = SelectWirdMistakeAyahsQuery(iterationStartedAt, iterationEndedAt,
      includeRecitation, action, includeOffPlatform, includeReading, includeListening) { cursor ->
    mapper(
      cursor.getString(0)!!,
      mistakeAdapter.ayahAdapter.decode(cursor.getLong(1)!!)
    )
  }

  /**
   * Wraps the session id and the decoded ayah of each row into SelectWirdMistakeAyahs, in that
   * order.
   */
  public fun selectWirdMistakeAyahs(
    iterationStartedAt: Long?,
    iterationEndedAt: Long?,
    includeRecitation: Boolean,
    action: String,
    includeOffPlatform: Boolean,
    includeReading: Boolean,
    includeListening: Boolean,
  ): Query<SelectWirdMistakeAyahs> = selectWirdMistakeAyahs(iterationStartedAt, iterationEndedAt,
      includeRecitation, action, includeOffPlatform, includeReading, includeListening) { sessionId,
      max_ayah_number ->
    SelectWirdMistakeAyahs(
      sessionId,
      max_ayah_number
    )
  }

  /**
   * Generic form of the date-range read. The SQL returns one row per non-deleted session in the
   * range, ordered by startedAt, with four computed columns. The cursor lambda reads them in
   * column order as three Longs and a Boolean, each with !!.
   */
  public fun <T : Any> selectSessionStatsWithinDateRange(
    startDate: String?,
    endDate: String?,
    mapper: (
      numSessions: Long,
      numVerses: Long,
      numDurationSeconds: Long,
      isAmir: Boolean,
    ) -> T,
  ): Query<T> = SelectSessionStatsWithinDateRangeQuery(startDate, endDate) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getBoolean(3)!!
    )
  }

  /**
   * Wraps each row's four values into SelectSessionStatsWithinDateRange in column order. Passing
   * null for both dates returns every non-deleted session.
   */
  public fun selectSessionStatsWithinDateRange(startDate: String?, endDate: String?):
      Query<SelectSessionStatsWithinDateRange> = selectSessionStatsWithinDateRange(startDate,
      endDate) { numSessions, numVerses, numDurationSeconds, isAmir ->
    SelectSessionStatsWithinDateRange(
      numSessions,
      numVerses,
      numDurationSeconds,
      isAmir
    )
  }

  /**
   * MAX over all session rows, soft-deleted ones included. On an empty table it gives a single row
   * whose value is NULL, and that reaches the mapper as null because column 0 is read without !!.
   */
  public fun <T : Any> selectLatestUpdatedAt(mapper: (MAX: Long?) -> T): Query<T> = Query(-895977051,
      arrayOf("session"), driver, "Session.sq", "selectLatestUpdatedAt", """
  |SELECT MAX(updatedAt)
  |FROM session
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)
    )
  }

  /**
   * Typed form: the single aggregate row becomes SelectLatestUpdatedAt, with a null value when the
   * table is empty.
   */
  public fun selectLatestUpdatedAt(): Query<SelectLatestUpdatedAt> = selectLatestUpdatedAt { MAX ->
    SelectLatestUpdatedAt(
      MAX
    )
  }

  /**
   * Like selectLatestUpdatedAt, but only over rows that have a syncedAt, so the value is null
   * while nothing has been marked synced. An edit that clears syncedAt drops that row out of the
   * set, so the result can go down after such an edit.
   */
  public fun <T : Any> selectLatestSyncedUpdatedAt(mapper: (MAX: Long?) -> T): Query<T> =
      Query(317585675, arrayOf("session"), driver, "Session.sq", "selectLatestSyncedUpdatedAt", """
  |SELECT MAX(updatedAt)
  |FROM session
  |WHERE syncedAt IS NOT NULL
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)
    )
  }

  /**
   * Wraps the nullable maximum in SelectLatestSyncedUpdatedAt.
   */
  public fun selectLatestSyncedUpdatedAt(): Query<SelectLatestSyncedUpdatedAt> =
      selectLatestSyncedUpdatedAt { MAX ->
    SelectLatestSyncedUpdatedAt(
      MAX
    )
  }

  /**
   * Latest non-deleted session of any type, by startedAt. LIMIT 1 gives at most one row, and no
   * row at all when the table is empty or every session is deleted. When two sessions share the
   * latest startedAt, the SQL does not say which one is returned.
   */
  public fun <T : Any> selectLatestQuranSession(mapper: (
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
  ) -> T): Query<T> = Query(1214798820, arrayOf("session"), driver, "Session.sq",
      "selectLatestQuranSession", """
  |SELECT session.id, session.groupId, session.sessionType, session.createdAt, session.startedAt, session.endedAt, session.updatedAt, session.date, session.duration, session.isMemorization, session.startSurahNumber, session.startAyahNumber, session.endSurahNumber, session.endAyahNumber, session.hasanat, session.isDeleted, session.recitationMode, session.hasAudio, session.syncedAt
  |FROM session
  |WHERE isDeleted = 0
  |ORDER BY startedAt DESC
  |LIMIT 1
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
   * Typed form returning Session. Callers reading a single result should expect zero or one row.
   */
  public fun selectLatestQuranSession(): Query<Session> = selectLatestQuranSession { id, groupId,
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
   * Unsynced session with the largest updatedAt, soft-deleted ones included because there is no
   * isDeleted filter. deleteSessionById clears syncedAt, so a session that was just deleted can be
   * the result. The query gives zero rows once every session has a syncedAt.
   */
  public fun <T : Any> selectLastUpdatedUnsyncedQuranSession(mapper: (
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
  ) -> T): Query<T> = Query(1839425169, arrayOf("session"), driver, "Session.sq",
      "selectLastUpdatedUnsyncedQuranSession", """
  |SELECT session.id, session.groupId, session.sessionType, session.createdAt, session.startedAt, session.endedAt, session.updatedAt, session.date, session.duration, session.isMemorization, session.startSurahNumber, session.startAyahNumber, session.endSurahNumber, session.endAyahNumber, session.hasanat, session.isDeleted, session.recitationMode, session.hasAudio, session.syncedAt
  |FROM session
  |WHERE syncedAt IS NULL
  |ORDER BY updatedAt DESC
  |LIMIT 1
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
   * Maps the single unsynced row, if there is one, into Session.
   */
  public fun selectLastUpdatedUnsyncedQuranSession(): Query<Session> =
      selectLastUpdatedUnsyncedQuranSession { id, groupId, sessionType, createdAt, startedAt,
      endedAt, updatedAt, date, duration, isMemorization, startSurahNumber, startAyahNumber,
      endSurahNumber, endAyahNumber, hasanat, isDeleted, recitationMode, hasAudio, syncedAt ->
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
   * Generic form of the reading-continuation check. The five arguments are bound by
   * SelectActiveReadingSessionQuery, and each row is the 19 session columns decoded as in
   * selectAll.
   */
  public fun <T : Any> selectActiveReadingSession(
    cutoffTime: Long,
    endSurahCur: Int,
    endAyahCur: Int,
    endSurahPrev: Int,
    endAyahPrev: Int,
    mapper: (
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
    ) -> T,
  ): Query<T> = SelectActiveReadingSessionQuery(cutoffTime, endSurahCur, endAyahCur, endSurahPrev,
      endAyahPrev) { cursor ->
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
   * Typed form: it yields the latest session as a Session only when that session passes every
   * reading check, and no row otherwise.
   */
  public fun selectActiveReadingSession(
    cutoffTime: Long,
    endSurahCur: Int,
    endAyahCur: Int,
    endSurahPrev: Int,
    endAyahPrev: Int,
  ): Query<Session> = selectActiveReadingSession(cutoffTime, endSurahCur, endAyahCur,
      endSurahPrev, endAyahPrev) { id, groupId, sessionType, createdAt, startedAt, endedAt,
      updatedAt, date, duration, isMemorization, startSurahNumber, startAyahNumber, endSurahNumber,
      endAyahNumber, hasanat, isDeleted, recitationMode, hasAudio, syncedAt ->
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
   * Latest non-deleted LISTEN session by startedAt, at most one row. Unlike
   * selectActiveReadingSession, it filters by type before LIMIT, so an older LISTEN session is
   * returned even when newer sessions of other types exist.
   */
  public fun <T : Any> selectLatestListeningSession(mapper: (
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
  ) -> T): Query<T> = Query(-1165423068, arrayOf("session"), driver, "Session.sq",
      "selectLatestListeningSession", """
  |SELECT session.id, session.groupId, session.sessionType, session.createdAt, session.startedAt, session.endedAt, session.updatedAt, session.date, session.duration, session.isMemorization, session.startSurahNumber, session.startAyahNumber, session.endSurahNumber, session.endAyahNumber, session.hasanat, session.isDeleted, session.recitationMode, session.hasAudio, session.syncedAt
  |FROM session
  |WHERE isDeleted = 0 AND sessionType = 'LISTEN'
  |ORDER BY startedAt DESC
  |LIMIT 1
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
   * Maps the latest LISTEN row, if there is one, into Session.
   */
  public fun selectLatestListeningSession(): Query<Session> = selectLatestListeningSession { id, groupId,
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
   * Highest updatedAt among RECITE sessions with isMemorization = 1. There is no isDeleted filter,
   * so deleted sessions count too, and any recitationMode counts. The value is null when no such
   * session exists. Only the session table is read and listened on.
   */
  public fun <T : Any> selectLatestMemorizationSessionUpdatedAt(mapper: (MAX: Long?) -> T): Query<T> = Query(-872359251, arrayOf("session"), driver, "Session.sq", "selectLatestMemorizationSessionUpdatedAt", """
  |SELECT MAX(updatedAt)
  |FROM session
  |WHERE sessionType = 'RECITE' AND isMemorization = 1
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)
    )
  }

  /**
   * Wraps the nullable maximum in SelectLatestMemorizationSessionUpdatedAt.
   */
  public fun selectLatestMemorizationSessionUpdatedAt(): Query<SelectLatestMemorizationSessionUpdatedAt> = selectLatestMemorizationSessionUpdatedAt { MAX ->
    SelectLatestMemorizationSessionUpdatedAt(
      MAX
    )
  }

  /**
   * Generic form of the timestamp-range read. SelectActiveSessionsWithinTimestampRangeQuery binds
   * both bounds, and the cursor lambda decodes the 19 session columns.
   */
  public fun <T : Any> selectActiveSessionsWithinTimestampRange(
    startTimestamp: Long,
    endTimestamp: Long,
    mapper: (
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
    ) -> T,
  ): Query<T> = SelectActiveSessionsWithinTimestampRangeQuery(startTimestamp, endTimestamp) { cursor ->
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
   * Typed form: non-deleted sessions with startedAt between startTimestamp and endTimestamp, both
   * ends included, oldest first. With bounds 100 and 200, sessions started at 100 and at 200 are
   * both returned. A start bound above the end bound returns nothing.
   */
  public fun selectActiveSessionsWithinTimestampRange(startTimestamp: Long, endTimestamp: Long): Query<Session> = selectActiveSessionsWithinTimestampRange(startTimestamp, endTimestamp) { id, groupId,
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
   * Distinct date strings of non-deleted sessions in descending text order. DESC compares the
   * strings character by character, so the order is chronological only when every date uses one
   * fixed-width format. Column 0 is read with !!. A NULL date never passes the comparison, so it
   * never reaches that read.
   */
  public fun selectDistinctSessionDates(): Query<String> = Query(1913008717, arrayOf("session"), driver, "Session.sq", "selectDistinctSessionDates", """
  |SELECT DISTINCT date
  |FROM session
  |WHERE isDeleted = 0 AND date > ''
  |ORDER BY date DESC
  """.trimMargin()) { cursor ->
    cursor.getString(0)!!
  }

  /**
   * Four numbers over non-deleted RECITE sessions with isMemorization = 1, with no recitationMode
   * filter: how many sessions there are, the sum of their updatedAt, and the count and updatedAt
   * sum of all mistakes joined to them, removed mistakes included. coalesce turns the NULL that
   * SUM gives over no rows into 0, so every column can be read with !!. Example: sessions with
   * updatedAt 100 and 250 and one mistake at 400 give 2, 350, 1, 400.
   */
  public fun <T : Any> selectMemorizationStatsFingerprint(mapper: (
    sessionsCount: Long,
    sessionsUpdatedAtSum: Long,
    mistakesCount: Long,
    mistakesUpdatedAtSum: Long,
  ) -> T): Query<T> = Query(-1197756557, arrayOf("session", "mistake"), driver, "Session.sq", "selectMemorizationStatsFingerprint", """
  |SELECT
  |  count(*) AS sessionsCount,
  |  coalesce(sum(s.updatedAt), 0) AS sessionsUpdatedAtSum,
  |  (SELECT count(*)
  |    FROM mistake m
  |    JOIN session ms ON ms.id = m.sessionId
  |    WHERE ms.isDeleted = 0 AND ms.sessionType = 'RECITE' AND ms.isMemorization = 1
  |  ) AS mistakesCount,
  |  (SELECT coalesce(sum(m.updatedAt), 0)
  |    FROM mistake m
  |    JOIN session ms ON ms.id = m.sessionId
  |    WHERE ms.isDeleted = 0 AND ms.sessionType = 'RECITE' AND ms.isMemorization = 1
  |  ) AS mistakesUpdatedAtSum
  |FROM session s
  |WHERE s.isDeleted = 0 AND s.sessionType = 'RECITE' AND s.isMemorization = 1
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!
    )
  }

  /**
   * Wraps the two counts and two sums into SelectMemorizationStatsFingerprint. A single edit that
   * changes one updatedAt by a nonzero amount changes one of the sums.
   */
  public fun selectMemorizationStatsFingerprint(): Query<SelectMemorizationStatsFingerprint> = selectMemorizationStatsFingerprint { sessionsCount, sessionsUpdatedAtSum,
      mistakesCount, mistakesUpdatedAtSum ->
    SelectMemorizationStatsFingerprint(
      sessionsCount,
      sessionsUpdatedAtSum,
      mistakesCount,
      mistakesUpdatedAtSum
    )
  }

  /**
   * Writes every column of one session from the arguments. With INSERT OR REPLACE, SQLite deletes
   * any row the new values conflict with on a uniqueness constraint and then inserts this one. The
   * stored row therefore ends up with exactly these 19 values, syncedAt included, rather than a
   * merge with the old row.
   */
  public fun insertOrReplace(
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
  ) {
    // The 19 placeholders are bound by index 0 to 18 in the column order listed. The trailing 19
    // is the parameter count and has to match the number of question marks.
    driver.execute(219736018, """
        |INSERT OR REPLACE INTO session(
        |    id, groupId,
        |    sessionType,
        |    createdAt, startedAt, endedAt, updatedAt, date, duration, isMemorization,
        |    startSurahNumber, startAyahNumber, endSurahNumber, endAyahNumber, hasanat,
        |    isDeleted,
        |    recitationMode, hasAudio,
        |    syncedAt
        |) VALUES (
        |    ?, ?,
        |    ?,
        |    ?, ?, ?, ?, ?, ?, ?,
        |    ?, ?, ?, ?, ?,
        |    ?,
        |    ?, ?,
        |    ?
        |)
        """.trimMargin(), 19) {
          // Index 0 matches the first column of the INSERT list, and each bind below follows that
          // list one for one.
          bindString(0, id)
          bindString(1, groupId)
          // The enum is stored as the text the adapter produces. The read mappers decode column 2
          // with the same adapter, and SQL filters such as sessionType = 'RECITE' compare against
          // that stored text.
          bindString(2, sessionAdapter.sessionTypeAdapter.encode(sessionType))
          bindLong(3, createdAt)
          // startedAt is the sort key of the newest-first and oldest-first reads, and it is the
          // column the boundary and timestamp-range filters compare.
          bindLong(4, startedAt)
          bindLong(5, endedAt)
          // updatedAt is stored as given. updateSyncedAt compares against it, and the fingerprints
          // take its maximum or its sum.
          bindLong(6, updatedAt)
          // date is stored as the given text. selectSessionStatsWithinDateRange and
          // selectDistinctSessionDates compare it as a string.
          bindString(7, date)
          bindLong(8, duration)
          // bindBoolean keeps a null isMemorization as SQL NULL. NULL = 1 is not true, so such a
          // session is left out of every query that filters on isMemorization = 1.
          bindBoolean(9, isMemorization)
          // Surah and ayah numbers go through their own adapters from Int to the stored Long,
          // matching the decode calls on columns 10 to 13.
          bindLong(10, sessionAdapter.startSurahNumberAdapter.encode(startSurahNumber))
          bindLong(11, sessionAdapter.startAyahNumberAdapter.encode(startAyahNumber))
          bindLong(12, sessionAdapter.endSurahNumberAdapter.encode(endSurahNumber))
          bindLong(13, sessionAdapter.endAyahNumberAdapter.encode(endAyahNumber))
          // A null hasanat skips the adapter and stores NULL, and the read side mirrors this with
          // ?.let.
          bindLong(14, hasanat?.let { sessionAdapter.hasanatAdapter.encode(it) })
          // Passing isDeleted true inserts a row that is already soft-deleted, which every
          // isDeleted = 0 read then ignores.
          bindBoolean(15, isDeleted)
          // A null recitationMode stores NULL. Such a session fails the CORRECTION or DETECTION
          // test of the Mmd and SRS fingerprint queries and the IS NOT NULL test of
          // selectWirdMistakeAyahs.
          bindString(16, recitationMode?.let { sessionAdapter.recitationModeAdapter.encode(it) })
          // hasAudio stays nullable end to end: it is bound as NULL here and read back with
          // getBoolean without !!.
          bindBoolean(17, hasAudio)
          // syncedAt is written as given. Null leaves the row to the unsynced reads, and a value
          // marks it as synced straight away.
          bindLong(18, syncedAt)
        }
    // Tells listeners on session to re-run. Emitting session alone is enough for the joined
    // queries too, since they listen on both tables.
    notifyQueries(219736018) { emit ->
      emit("session")
    }
  }

  /**
   * Stores the same 19 columns as insertOrReplace, read from a Session object. A plain INSERT has
   * no conflict clause, so a row that breaks a uniqueness constraint of the table makes the
   * statement fail instead of replacing the stored row.
   */
  public fun insertFullSessionObject(session: Session) {
    // This SQL starts right after the opening quotes, so its first line has no margin bar.
    // trimMargin leaves that line as it is and strips the bars from the lines after it.
    driver.execute(377136807, """INSERT INTO session(
        |    id, groupId,
        |    sessionType,
        |    createdAt, startedAt, endedAt, updatedAt, date, duration, isMemorization,
        |    startSurahNumber, startAyahNumber, endSurahNumber, endAyahNumber, hasanat,
        |    isDeleted,
        |    recitationMode, hasAudio,
        |    syncedAt
        |) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)""".trimMargin(), 19) {
          // Bind indexes are the same as in insertOrReplace, so both inserts store identical
          // values for an identical session.
          bindString(0, session.id)
          bindString(1, session.groupId)
          bindString(2, sessionAdapter.sessionTypeAdapter.encode(session.sessionType))
          bindLong(3, session.createdAt)
          bindLong(4, session.startedAt)
          bindLong(5, session.endedAt)
          bindLong(6, session.updatedAt)
          bindString(7, session.date)
          bindLong(8, session.duration)
          bindBoolean(9, session.isMemorization)
          bindLong(10, sessionAdapter.startSurahNumberAdapter.encode(session.startSurahNumber))
          bindLong(11, sessionAdapter.startAyahNumberAdapter.encode(session.startAyahNumber))
          bindLong(12, sessionAdapter.endSurahNumberAdapter.encode(session.endSurahNumber))
          bindLong(13, sessionAdapter.endAyahNumberAdapter.encode(session.endAyahNumber))
          // hasanat and recitationMode are nullable properties. A null value skips its adapter and
          // stores NULL.
          bindLong(14, session.hasanat?.let { sessionAdapter.hasanatAdapter.encode(it) })
          bindBoolean(15, session.isDeleted)
          bindString(16, session.recitationMode?.let { sessionAdapter.recitationModeAdapter.encode(it) })
          bindBoolean(17, session.hasAudio)
          // The object's syncedAt is kept, so inserting a Session read back from selectAll copies
          // its synced state as well.
          bindLong(18, session.syncedAt)
        }
    // Notifies session listeners under this insert's own identifier, as insertOrReplace does with
    // its own.
    notifyQueries(377136807) { emit ->
      emit("session")
    }
  }

  // Rows whose updatedAt is not older than the given updatedAt keep their syncedAt.
  public fun updateSyncedAt(
    syncedAt: Long?,
    id: Collection<String>,
    updatedAt: Long,
  ) {
    // createArguments builds the parenthesised placeholder list for the IN clause, one ? per id.
    // With three ids the statement has five parameters: syncedAt, the three ids and updatedAt.
    val idIndexes = createArguments(count = id.size)
    // The identifier is null because the SQL text depends on id.size, so no single statement
    // covers every call.
    driver.execute(null, """
        |UPDATE session
        |SET syncedAt = ?
        |WHERE id IN $idIndexes AND updatedAt < ?
        """.trimMargin(), id.size + 2) {
          // Index 0 is the SET value. Passing null here marks the matched rows as unsynced again.
          bindLong(0, syncedAt)
          // Ids take indexes 1 to id.size in iteration order. Their order does not matter to IN;
          // only their count has to match the placeholders.
          id.forEachIndexed { index, id_ ->
              bindString(index + 1, id_)
          }
          // updatedAt takes the last index, id.size + 1. The test is strict: with updatedAt 500, a
          // row whose stored updatedAt is 499 is updated and a row at 500 is not.
          bindLong(id.size + 1, updatedAt)
        }
    // The notification goes out even when no row matched, so listeners can re-run after an update
    // that changed nothing.
    notifyQueries(236785596) { emit ->
      emit("session")
    }
  }

  // Soft delete: the row is flagged as deleted and its syncedAt is cleared.
  public fun deleteSessionById(updatedAt: Long, id: String) {
    // Keeps the row and sets isDeleted, so the deletion itself can be synced. updatedAt takes the
    // new time, and syncedAt NULL puts the row back among the unsynced ones. Every read that
    // filters on isDeleted = 0 stops returning it.
    driver.execute(-400568937, """
    |UPDATE session
    |SET isDeleted = 1, updatedAt = ?, syncedAt = NULL
    |WHERE id = ?
    """.trimMargin(), 2) {
      // The caller supplies the deletion time. It becomes the row's updatedAt and so feeds
      // selectLatestUpdatedAt, which does not filter out deleted rows.
      bindLong(0, updatedAt)
      // An unknown id matches no row, and the statement changes nothing without raising an error.
      bindString(1, id)
    }
    // Session listeners re-run after each call, whether or not a row matched.
    notifyQueries(-400568937) { emit ->
      emit("session")
    }
  }

  /**
   * Sets a new endedAt and updatedAt and also sets isDeleted back to 0, so calling it on a
   * soft-deleted session restores that session to the active reads. Setting syncedAt to NULL
   * queues the change for sync.
   */
  public fun updateSessionEndTimeById(
    updatedAt: Long,
    endedAt: Long,
    id: String,
  ) {
    // Three parameters are bound in the order of the ? marks: updatedAt, then endedAt, then id.
    driver.execute(2050241651, """
        |UPDATE session
        |SET updatedAt = ?, endedAt = ?, isDeleted = 0, syncedAt = NULL
        |WHERE id = ?
        """.trimMargin(), 3) {
          bindLong(0, updatedAt)
          bindLong(1, endedAt)
          // id is the only WHERE value. The other two values go into SET.
          bindString(2, id)
        }
    // Notifies session listeners, as the other writes do.
    notifyQueries(2050241651) { emit ->
      emit("session")
    }
  }

    /**
     * Works like updateSessionEndTimeById with duration added, and it also clears isDeleted and
     * syncedAt. Arguments are bound in SET order, updatedAt, endedAt and duration, then id.
     */
    public fun updateSessionDurationById(
        updatedAt: Long,
        endedAt: Long,
        duration: Long,
        id: String,
    ) {
        // parameters = 4 has to equal the number of ? marks in the SQL, three in SET and one in
        // WHERE.
        driver.execute(
            identifier = 1893178477,
            sql = """
                |UPDATE session
                |SET updatedAt = ?, endedAt = ?, duration = ?, isDeleted = 0, syncedAt = NULL
                |WHERE id = ?
                """.trimMargin(),
            parameters = 4,
        ) {
            bindLong(0, updatedAt)
            bindLong(1, endedAt)
            bindLong(2, duration)
            // The id goes last, at index 3, after the three SET values.
            bindString(3, id)
        }
        notifyQueries(1893178477) { emit -> emit("session") }
    }

    /**
     * Moves the end position of a session and updates duration, updatedAt and endedAt in one
     * statement. It has the same isDeleted = 0 and syncedAt NULL side effects as the other
     * update...ById writes. The start position is left as it is.
     */
    public fun updateSessionRangeById(
        endSurahNumber: Int,
        endAyahNumber: Int,
        duration: Long,
        updatedAt: Long,
        endedAt: Long,
        id: String,
    ) {
        // Six parameters are bound in SET order, with the id last.
        driver.execute(
            identifier = 1667152680,
            sql = """
                |UPDATE session
                |SET endSurahNumber = ?, endAyahNumber = ?, duration = ?, updatedAt = ?, endedAt = ?, isDeleted = 0, syncedAt = NULL
                |WHERE id = ?
                """.trimMargin(),
            parameters = 6,
        ) {
            // End surah and ayah go through the same adapters the reads use on columns 12 and 13.
            // The surah number is bound before the ayah number, matching the SET list.
            bindLong(0, sessionAdapter.endSurahNumberAdapter.encode(endSurahNumber))
            bindLong(1, sessionAdapter.endAyahNumberAdapter.encode(endAyahNumber))
            bindLong(2, duration)
            bindLong(3, updatedAt)
            bindLong(4, endedAt)
            // The WHERE id is bound at the last index, 5.
            bindString(5, id)
        }
        // Session listeners re-run after the update, whether or not the id matched.
        notifyQueries(1667152680) { emit -> emit("session") }
    }

    // Resets LISTEN sessions ending at 1001:1001 back to their start position and marks them unsynced.
    public fun applySessionSyncingCorrection(updatedAt: Long) {
        // updatedAt is the only bound value. The end position is copied from the start columns
        // inside SQL, so each matched row gets its own start values: a LISTEN session starting at
        // 3:1 and ending at 1001:1001 ends at 3:1 afterwards. There is no isDeleted filter, so
        // soft-deleted rows are corrected too.
        driver.execute(
            identifier = 809240951,
            sql = """
                |UPDATE session
                |SET endSurahNumber = startSurahNumber, endAyahNumber = startAyahNumber, syncedAt = NULL, updatedAt = ?
                |WHERE sessionType = 'LISTEN' AND endSurahNumber = 1001 AND endAyahNumber = 1001
                """.trimMargin(),
            parameters = 1,
        ) {
            // Every corrected row gets this same updatedAt.
            bindLong(0, updatedAt)
        }
        // Listeners on session re-run once per call, however many rows were corrected.
        notifyQueries(809240951) { emit -> emit("session") }
    }

    /**
     * Query for the reading-continuation check. The five constructor values are kept as properties
     * and bound every time execute runs, so re-running after a session change uses the same
     * arguments.
     */
    inner class SelectActiveReadingSessionQuery<out T : Any>(
        public val cutoffTime: Long,
        public val endSurahCur: Int,
        public val endAyahCur: Int,
        public val endSurahPrev: Int,
        public val endAyahPrev: Int,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(mapper) {
        /**
         * Registers on session only, since the SQL reads no other table.
         */
        override fun addListener(listener: Query.Listener) {
            driver.addListener("session", listener = listener)
        }

        /**
         * Removes the listener from exactly the table addListener used.
         */
        override fun removeListener(listener: Query.Listener) {
            driver.removeListener("session", listener = listener)
        }

        /**
         * The inner SELECT picks the single latest non-deleted session by startedAt before any
         * other test is applied. When the newest session is not a READ, or is a READ that fails a
         * test, the result is empty even if an older READ would pass. Example: with cutoffTime
         * 1000, a newest READ session ending at 2:5 with endedAt 1200 and a current end of 2:5
         * gives that session. With endedAt 900 nothing is returned.
         */
        override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(
            identifier = 1235297970,
            sql = """
                |SELECT s.id, s.groupId, s.sessionType, s.createdAt, s.startedAt, s.endedAt, s.updatedAt, s.date, s.duration, s.isMemorization, s.startSurahNumber, s.startAyahNumber, s.endSurahNumber, s.endAyahNumber, s.hasanat, s.isDeleted, s.recitationMode, s.hasAudio, s.syncedAt
                |FROM (
                |  SELECT session.id, session.groupId, session.sessionType, session.createdAt, session.startedAt, session.endedAt, session.updatedAt, session.date, session.duration, session.isMemorization, session.startSurahNumber, session.startAyahNumber, session.endSurahNumber, session.endAyahNumber, session.hasanat, session.isDeleted, session.recitationMode, session.hasAudio, session.syncedAt
                |  FROM session
                |  WHERE isDeleted = 0
                |  ORDER BY startedAt DESC
                |  LIMIT 1
                |) AS s                                 -- must be the latest session
                |WHERE s.sessionType = 'READ'           -- must be a reading session
                |  AND s.endedAt > ?          -- must be recent
                |  AND ((s.endSurahNumber = ? AND s.endAyahNumber = ?)   -- continuing current page
                |    OR (s.endSurahNumber = ? AND s.endAyahNumber = ?) -- or continuing previous page
                |  )
        """.trimMargin(),
            mapper = mapper,
            parameters = 5,
        ) {
            // Index 0 is the endedAt cutoff. The test is strict, so an endedAt equal to cutoffTime
            // fails.
            bindLong(0, cutoffTime)
            // Indexes 1 and 2 are the current end pair, encoded with the same adapters used when
            // the end columns were written.
            bindLong(1, sessionAdapter.endSurahNumberAdapter.encode(endSurahCur))
            bindLong(2, sessionAdapter.endAyahNumberAdapter.encode(endAyahCur))
            // Indexes 3 and 4 are the previous end pair. A session matching either pair passes.
            bindLong(3, sessionAdapter.endSurahNumberAdapter.encode(endSurahPrev))
            bindLong(4, sessionAdapter.endAyahNumberAdapter.encode(endAyahPrev))
        }

        /**
         * Names the query by file and label when it is printed.
         */
        override fun toString(): String = "Session.sq:selectActiveReadingSession"
    }

    /**
     * Query for inclusive startedAt ranges over non-deleted sessions. It listens on session only.
     */
    inner class SelectActiveSessionsWithinTimestampRangeQuery<out T : Any>(
        public val startTimestamp: Long,
        public val endTimestamp: Long,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(mapper) {
        override fun addListener(listener: Query.Listener) {
            driver.addListener("session", listener = listener)
        }

        override fun removeListener(listener: Query.Listener) {
            driver.removeListener("session", listener = listener)
        }

        /**
         * Both bounds are inclusive, and the result is ordered by startedAt ascending with no row
         * limit.
         */
        override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(
            identifier = -1029522025,
            sql = """
                |SELECT session.id, session.groupId, session.sessionType, session.createdAt, session.startedAt, session.endedAt, session.updatedAt, session.date, session.duration, session.isMemorization, session.startSurahNumber, session.startAyahNumber, session.endSurahNumber, session.endAyahNumber, session.hasanat, session.isDeleted, session.recitationMode, session.hasAudio, session.syncedAt
                |FROM session
                |WHERE isDeleted = 0
                |  AND startedAt >= ?
                |  AND startedAt <= ?
                |ORDER BY startedAt
        """.trimMargin(),
            mapper = mapper,
            parameters = 2,
        ) {
            // startTimestamp fills the >= test and endTimestamp fills the <= test, in that order.
            bindLong(0, startTimestamp)
            bindLong(1, endTimestamp)
        }

        override fun toString(): String = "Session.sq:selectActiveSessionsWithinTimestampRange"
    }

    /**
     * Private query class behind selectMmdMemorizationSessionsWithMistakesAfterStartedAt. It
     * listens on session and mistake because the SQL joins both, so a new mistake for a matching
     * session changes the result.
     */
    private inner class SelectMmdMemorizationSessionsWithMistakesAfterStartedAtQuery<out T : Any>(
        public val boundaryStartedAt: Long,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(mapper) {
        override fun addListener(listener: Query.Listener) {
            driver.addListener("session", "mistake", listener = listener)
        }

        override fun removeListener(listener: Query.Listener) {
            driver.removeListener("session", "mistake", listener = listener)
        }

        /**
         * Same filters and column list as selectMmdMemorizationSessionsWithMistakesOldestFirst,
         * plus a strict s.startedAt > boundary. With boundary 0, every qualifying session with a
         * positive startedAt comes back.
         */
        override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(
            identifier = -1135482690,
            sql = """
                |SELECT
                |  s.id, s.groupId, s.sessionType, s.createdAt, s.startedAt, s.endedAt, s.updatedAt, s.date, s.duration, s.isMemorization, s.startSurahNumber, s.startAyahNumber, s.endSurahNumber, s.endAyahNumber, s.hasanat, s.isDeleted, s.recitationMode, s.hasAudio, s.syncedAt,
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
                |    AND s.sessionType = 'RECITE'
                |    AND s.isMemorization = 1
                |    AND (s.recitationMode = 'CORRECTION' OR s.recitationMode = 'DETECTION')
                |    AND s.startedAt > ?
                |ORDER BY s.startedAt
        """.trimMargin(),
            mapper = mapper,
            parameters = 1,
        ) { bindLong(0, boundaryStartedAt) }

        override fun toString(): String = "Session.sq:selectMmdMemorizationSessionsWithMistakesAfterStartedAt"
    }

    /**
     * Private query class behind the timestamp-filtered recitation read. It listens on both joined
     * tables.
     */
    private inner class SelectRecitationSessionsOldestFirstWithMistakesAfterTimestampQuery<out T : Any>(
        public val startedAt: Long,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(mapper) {
        override fun addListener(listener: Query.Listener) {
            driver.addListener("session", "mistake", listener = listener)
        }

        override fun removeListener(listener: Query.Listener) {
            driver.removeListener("session", "mistake", listener = listener)
        }

        /**
         * Same SELECT and join as selectRecitationSessionsOldestFirstWithMistakes, with
         * session.startedAt > ? added. Memorization and recitationMode are not filtered, so every
         * non-deleted RECITE session after the timestamp comes back with all its mistakes, removed
         * ones included.
         */
        override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(
            identifier = -159053171,
            sql = """
                |SELECT session.id, session.groupId, session.sessionType, session.createdAt, session.startedAt, session.endedAt, session.updatedAt, session.date, session.duration, session.isMemorization, session.startSurahNumber, session.startAyahNumber, session.endSurahNumber, session.endAyahNumber, session.hasanat, session.isDeleted, session.recitationMode, session.hasAudio, session.syncedAt, mistake.id, mistake.sessionId, mistake.mistakeType, mistake.expectedTranscript, mistake.receivedTranscript, mistake.positions, mistake.ayah, mistake.correctedUpToWordNumber, mistake.stateIndexStart, mistake.stateIndexEnd, mistake.startTimeMs, mistake.endTimeMs, mistake.createdAt, mistake.updatedAt, mistake.removedAt, mistake.createdBy, mistake.removedBy, mistake.syncedAt
                |FROM session
                |LEFT JOIN mistake ON session.id = mistake.sessionId
                |WHERE session.isDeleted = 0 AND session.sessionType = 'RECITE' AND session.startedAt > ?
                |ORDER BY session.startedAt ASC
        """.trimMargin(),
            mapper = mapper,
            parameters = 1,
        ) { bindLong(0, startedAt) }

        override fun toString(): String = "Session.sq:selectRecitationSessionsOldestFirstWithMistakesAfterTimestamp"
    }

    /**
     * Query behind selectSessionStatsWithinDateRange. It listens on session only.
     */
    inner class SelectSessionStatsWithinDateRangeQuery<out T : Any>(
        public val startDate: String?,
        public val endDate: String?,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(mapper) {
        override fun addListener(listener: Query.Listener) {
            driver.addListener("session", listener = listener)
        }

        override fun removeListener(listener: Query.Listener) {
            driver.removeListener("session", listener = listener)
        }

        /**
         * Returns one row per session, not totals. Each position becomes surah * 1000 + ayah, so
         * surah 2 ayah 255 gives 2255, and sessionType = 'RECITE' yields 1 or 0. Each date bound
         * is paired with an IS NULL test, so a null bound removes that side of the range. Dates
         * compare as text and are inclusive on both ends.
         */
        override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(
            identifier = 523635001,
            sql = """
                |SELECT
                |    startSurahNumber * 1000 + session.startAyahNumber AS startAyahId,
                |    endSurahNumber * 1000 + session.endAyahNumber AS endAyahId,
                |    duration AS durationMs,
                |    sessionType = 'RECITE' AS isRecitation
                |FROM session
                |WHERE isDeleted = 0
                |  AND (? IS NULL OR date >= ?)
                |  AND (? IS NULL OR date <= ?)
                |ORDER BY startedAt
        """.trimMargin(),
            mapper = mapper,
            parameters = 4,
        ) {
            // Each date is bound twice because its ? appears twice, once in the IS NULL test and
            // once in the comparison. Indexes 0 and 1 carry startDate.
            bindString(0, startDate)
            bindString(1, startDate)
            // Indexes 2 and 3 carry endDate for the upper bound.
            bindString(2, endDate)
            bindString(3, endDate)
        }

        override fun toString(): String = "Session.sq:selectSessionStatsWithinDateRange"
    }

    /**
     * Private query class behind selectSrsSourceFingerprintAtBoundary. It listens on both tables,
     * since maxUpdatedAt reads mistake rows.
     */
    private inner class SelectSrsSourceFingerprintAtBoundaryQuery<out T : Any>(
        public val boundaryStartedAt: Long,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(mapper) {
        override fun addListener(listener: Query.Listener) {
            driver.addListener("session", "mistake", listener = listener)
        }

        override fun removeListener(listener: Query.Listener) {
            driver.removeListener("session", "mistake", listener = listener)
        }

        /**
         * Same aggregate as selectSrsSourceFingerprint, with startedAt <= boundary added in two
         * places: the outer session filter and the mistake subquery. Both are needed so that
         * sessionsCount, maxStartedAt and the mistake part of maxUpdatedAt all describe the same
         * set of sessions. Example: boundary 200 with sessions started at 100 and 300 counts one
         * session and takes mistake updatedAt values only from the session started at 100.
         */
        override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(
            identifier = -1408894284,
            sql = """
                |SELECT
                |  COUNT(*) AS sessionsCount,
                |  max(
                |    COALESCE(MAX(session.updatedAt), 0),
                |    (SELECT COALESCE(MAX(m.updatedAt), 0)
                |     FROM mistake m
                |     JOIN session s2 ON s2.id = m.sessionId
                |     WHERE s2.isDeleted = 0
                |       AND s2.sessionType = 'RECITE'
                |       AND s2.isMemorization = 1
                |       AND (s2.recitationMode = 'CORRECTION' OR s2.recitationMode = 'DETECTION')
                |       AND s2.startedAt <= ?)
                |  ) AS maxUpdatedAt,
                |  COALESCE(MAX(session.startedAt), 0) AS maxStartedAt
                |FROM session
                |WHERE session.isDeleted = 0
                |  AND session.sessionType = 'RECITE'
                |  AND session.isMemorization = 1
                |  AND (session.recitationMode = 'CORRECTION' OR session.recitationMode = 'DETECTION')
                |  AND session.startedAt <= ?
        """.trimMargin(),
            mapper = mapper,
            parameters = 2,
        ) {
            // Index 0 is the ? inside the mistake subquery, which comes first in the SQL text.
            bindLong(0, boundaryStartedAt)
            // Index 1 is the outer session filter. Both indexes carry the same boundary.
            bindLong(1, boundaryStartedAt)
        }

        override fun toString(): String = "Session.sq:selectSrsSourceFingerprintAtBoundary"
    }

  /*
   * Queries on sessions. The private wird queries read wird sessions and wird mistake ayahs,
   * and they pass listeners on the session and mistake tables to the driver. The driver comes
   * from TransacterImpl.
   */
  private inner class SelectWirdSessionsQuery<out T : Any>(
    public val iterationStartedAt: Long?,
    public val iterationEndedAt: Long?,
    public val includeRecitation: Boolean,
    public val action: String,
    public val includeOffPlatform: Boolean,
    public val includeReading: Boolean,
    public val includeListening: Boolean,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Listens on session only, matching the single table in the SQL.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("session", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("session", listener = listener)
    }

    /**
     * A null iteration bound falls back through coalesce to a very large negative or positive
     * literal, leaving that side of the range open. Each include flag switches on one OR branch,
     * and the RECITE and OFF_PLATFORM branches also need isMemorization = 1 unless action is
     * 'RECITE'. Example: includeRecitation true with action 'READ' keeps only memorization RECITE
     * sessions, while action 'RECITE' keeps every RECITE session. With all four flags false, no
     * row passes.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(1967287011, """
    |SELECT s.id, s.groupId, s.sessionType, s.createdAt, s.startedAt, s.endedAt, s.updatedAt, s.date, s.duration, s.isMemorization, s.startSurahNumber, s.startAyahNumber, s.endSurahNumber, s.endAyahNumber, s.hasanat, s.isDeleted, s.recitationMode, s.hasAudio, s.syncedAt
    |FROM session s
    |WHERE s.isDeleted = 0
    |    AND s.startedAt >= coalesce(?, -9223372036854775807)
    |    AND s.startedAt <= coalesce(?, 9223372036854775807)
    |    AND (
    |           (? AND s.sessionType = 'RECITE' AND (s.isMemorization = 1 OR ? = 'RECITE'))
    |        OR (? AND s.sessionType = 'OFF_PLATFORM' AND (s.isMemorization = 1 OR ? = 'RECITE'))
    |        OR (? AND s.sessionType = 'READ')
    |        OR (? AND s.sessionType = 'LISTEN')
    |    )
    |ORDER BY s.startedAt ASC
    """.trimMargin(), mapper, 8) {
      // Indexes follow the ? marks from top to bottom, starting with the two bounds, which are
      // bound as nullable Longs.
      bindLong(0, iterationStartedAt)
      bindLong(1, iterationEndedAt)
      // bindBoolean stores 1 or 0, which SQLite treats as true or false when the flag stands alone
      // inside the AND.
      bindBoolean(2, includeRecitation)
      // action fills the ? = 'RECITE' test of the RECITE branch.
      bindString(3, action)
      bindBoolean(4, includeOffPlatform)
      // action is bound a second time for the OFF_PLATFORM branch, which has its own placeholder.
      bindString(5, action)
      bindBoolean(6, includeReading)
      // Index 7, the last of the eight declared parameters, switches on the LISTEN branch.
      bindBoolean(7, includeListening)
    }

    override fun toString(): String = "Session.sq:selectWirdSessions"
  }

  /**
   * Private query behind selectWirdMistakeAyahs. It takes the same seven arguments as
   * SelectWirdSessionsQuery and applies the same session filters plus stricter ones. For equal
   * arguments, every row it returns therefore belongs to a session that selectWirdSessions also
   * returns.
   */
  private inner class SelectWirdMistakeAyahsQuery<out T : Any>(
    public val iterationStartedAt: Long?,
    public val iterationEndedAt: Long?,
    public val includeRecitation: Boolean,
    public val action: String,
    public val includeOffPlatform: Boolean,
    public val includeReading: Boolean,
    public val includeListening: Boolean,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Listens on mistake and session, so a change to either table re-runs the query.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("mistake", "session", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("mistake", "session", listener = listener)
    }

    /**
     * An inner join, so a mistake without a matching session row is left out. It keeps mistakes
     * with removedAt NULL on non-deleted sessions that have a recitationMode, then applies the
     * wird range and type filters. There is no ORDER BY, so rows come in no stated order, and one
     * session appears once per kept mistake.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(2074315900, """
    |SELECT m.sessionId, m.ayah
    |FROM mistake m
    |JOIN session s ON s.id = m.sessionId
    |WHERE m.removedAt IS NULL
    |    AND s.isDeleted = 0
    |    AND s.recitationMode IS NOT NULL
    |    AND s.startedAt >= coalesce(?, -9223372036854775807)
    |    AND s.startedAt <= coalesce(?, 9223372036854775807)
    |    AND (
    |           (? AND s.sessionType = 'RECITE' AND (s.isMemorization = 1 OR ? = 'RECITE'))
    |        OR (? AND s.sessionType = 'OFF_PLATFORM' AND (s.isMemorization = 1 OR ? = 'RECITE'))
    |        OR (? AND s.sessionType = 'READ')
    |        OR (? AND s.sessionType = 'LISTEN')
    |    )
    """.trimMargin(), mapper, 8) {
      // The binding order is identical to SelectWirdSessionsQuery, since the ? marks appear in the
      // same order in both statements.
      bindLong(0, iterationStartedAt)
      bindLong(1, iterationEndedAt)
      bindBoolean(2, includeRecitation)
      bindString(3, action)
      bindBoolean(4, includeOffPlatform)
      bindString(5, action)
      bindBoolean(6, includeReading)
      bindBoolean(7, includeListening)
    }

    override fun toString(): String = "Session.sq:selectWirdMistakeAyahs"
  }
}
