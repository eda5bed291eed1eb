package ai.zenvovo.shared.data

import ai.zenvovo.shared.wird.MistakeType
import ai.zenvovo.shared.wird.Position
import ai.zenvovo.shared.wird.RecitationMode
import ai.zenvovo.shared.wird.SessionType
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlDriver

/**
 * Every query here is built with the table keys "session" and "mistake", so listeners re-run it
 * when either table changes. The integer passed first to each Query identifies that statement to
 * the driver and must differ between queries. Nullable columns are read first and passed to an
 * adapter only when non-null; columns read with !! throw if the stored value is NULL.
 */
public class SessionQueries(
  driver: SqlDriver,
  private val sessionAdapter: Session.Adapter,
  private val mistakeAdapter: Mistake.Adapter,
) : TransacterImpl(driver) {

  /**
   * Columns with a trailing underscore (id_, createdAt_, updatedAt_) belong to the mistake, kept
   * apart from the session's columns of the same name. This row shape carries no transcript fields
   * and no mistake syncedAt.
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
    createdBy: String?,
    removedBy: String?,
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
   * A session appears once per mistake, and a session with no mistakes still gives one row whose
   * mistake columns are all null because of the LEFT JOIN. Ordering is by startedAt alone, so
   * neither the order between sessions with equal startedAt nor the order of one session's
   * mistakes is fixed; group rows by id rather than by their position.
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
    createdBy: String?,
    removedBy: String?,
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
   * The mapper takes the same 34 columns, in the same order and decoded by the same adapters, as
   * selectMmdMemorizationSessionsWithMistakesOldestFirst, so one mapping function fits both.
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
   * Columns 0 and 2 are read with !!, so the boundary SQL must never yield NULL for the count or
   * for maxStartedAt, or mapping throws a NullPointerException. Only maxUpdatedAt may be null. The
   * mapper has the same three parameters as selectSrsSourceFingerprint, so both can share one
   * mapping function.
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
   * Wraps the three aggregate columns into the generated row class; maxUpdatedAt keeps its
   * nullable type.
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
   * With no matching sessions the row is still returned once, as (0, 0, 0), because aggregates
   * without GROUP BY always yield one row and every maximum is coalesced to 0. Example: three
   * matching sessions with updatedAt 100, 250 and 200, one of their mistakes updated at 300, and
   * startedAt 10, 20 and 30 give (3, 300, 30). The lowercase max is SQLite's two-argument scalar
   * max over the session and mistake maxima, not a second aggregate, so maxUpdatedAt is never null
   * here despite its nullable type. The subquery's WHERE repeats the outer one and the WHERE of
   * selectMmdMemorizationSessionsWithMistakesOldestFirst; if the three drift apart, the
   * fingerprint describes a different set of sessions than that query reads.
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
    createdBy: String?,
    removedBy: String?,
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

}
