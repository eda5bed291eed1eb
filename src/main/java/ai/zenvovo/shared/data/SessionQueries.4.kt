package ai.zenvovo.shared.`data`

import ai.zenvovo.shared.wird.MistakeType
import ai.zenvovo.shared.wird.Position
import ai.zenvovo.shared.wird.RecitationMode
import ai.zenvovo.shared.wird.SessionType
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlDriver

/**
 * Generated query wrapper. Every read goes through sessionAdapter or mistakeAdapter to turn stored
 * strings and longs into domain types. For example, surah and ayah numbers are stored as Long and
 * decoded to Int, and positions are stored as a string and decoded to List<Position>.
 */
public class SessionQueries(
  driver: SqlDriver,
  private val sessionAdapter: Session.Adapter,
  private val mistakeAdapter: Mistake.Adapter,
) : TransacterImpl(driver) {
  /**
   * Maps each row into SelectRecitationSessionsOldestFirstWithMistakes. Mistake fields in the
   * result are nullable, so a session may appear with no mistake data.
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
      breathDurationMs ->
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
    )
  }

  /**
   * Generic form of the timestamp-filtered query. startedAt is passed to the query as its only
   * argument. The mapper receives 36 values, which must line up with the 37 cursor columns read
   * below (0 to 36).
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
    ) -> T,
  ): Query<T> = SelectRecitationSessionsOldestFirstWithMistakesAfterTimestampQuery(startedAt) {
      // Each argument is read by column index, so the order here must match the query's select
      // list exactly: 0 to 18 are session columns and 19 to 36 are mistake columns. Columns read
      // with !! throw NullPointerException on a null value. Every mistake column is read as
      // nullable, so a row can carry a session with all mistake fields null.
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
   * Same mapping as selectRecitationSessionsOldestFirstWithMistakes, restricted by startedAt. A
   * reordered or added column must be changed here, in the generic overload and in the row class
   * together.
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
      breathDurationMs ->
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
    )
  }

  /**
   * The seven filter arguments are passed to the query in this order, and the cursor reads only
   * the 19 session columns (0 to 18), with no mistake columns. The query decides how a null
   * iterationStartedAt or iterationEndedAt is treated.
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
   * Convenience overload that maps each row straight into Session. The argument order must match
   * Session's constructor, because the positional fields share several types such as Long, Int and
   * Boolean.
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
   * Returns one row per key. The key kind is a non-null string, and the key value is a non-null
   * Long decoded to Int by the mistake ayah adapter. A null in either column throws. The filter
   * arguments are the same as in selectWirdSessions and are passed through in the same order.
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
}
