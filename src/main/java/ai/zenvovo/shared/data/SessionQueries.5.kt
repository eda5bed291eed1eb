package ai.zenvovo.shared.data

import ai.zenvovo.shared.data.session.SelectLatestSyncedUpdatedAt
import ai.zenvovo.shared.data.session.SelectLatestUpdatedAt
import ai.zenvovo.shared.wird.RecitationMode
import ai.zenvovo.shared.wird.SessionType
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlDriver

/**
 * Typed reads over the session table. sessionAdapter turns stored text into SessionType and
 * RecitationMode, and stored integers into the Int surah, ayah and hasanat fields. Every query
 * lists "session" as its table, so writes to that table through this transacter notify listeners
 * on these queries.
 */
public class SessionQueries(
  driver: SqlDriver,
  private val sessionAdapter: Session.Adapter,
) : TransacterImpl(driver) {
  /**
   * Arguments are passed on by position, so their order here must match the overload's parameter
   * order. Each row's sessionId and max_ayah_number are wrapped in a SelectWirdMistakeAyahs.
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
   * All four columns are read with !!, so a NULL in any of them throws NullPointerException inside
   * the mapper. The statement must return non-null counts and a non-null flag even when no session
   * falls in the range.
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
   * Same as the mapper overload, with each row packed into SelectSessionStatsWithinDateRange in
   * the same column order.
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
   * MAX over a table with no rows still yields one row holding NULL. So this query always returns
   * exactly one result, and the mapper gets null when the table is empty. Deleted rows are counted
   * too.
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
   * SelectLatestUpdatedAt.MAX is null only when the session table has no rows.
   */
  public fun selectLatestUpdatedAt(): Query<SelectLatestUpdatedAt> = selectLatestUpdatedAt { MAX ->
    SelectLatestUpdatedAt(
      MAX
    )
  }

  /**
   * Only rows that have a syncedAt are considered, whether or not they are deleted. The result is
   * a single row with NULL when nothing has been synced yet.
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
   * A null MAX means no row has a syncedAt.
   */
  public fun selectLatestSyncedUpdatedAt(): Query<SelectLatestSyncedUpdatedAt> =
      selectLatestSyncedUpdatedAt { MAX ->
    SelectLatestSyncedUpdatedAt(
      MAX
    )
  }

  /**
   * Returns at most one row: the non-deleted session with the latest startedAt, of any
   * sessionType. The result is empty when every row is deleted. If two rows share the top
   * startedAt, SQLite does not define which one is returned. Cursor indexes 0 to 18 must follow
   * the SELECT column order. Only groupId, isMemorization, hasanat, recitationMode, hasAudio and
   * syncedAt may be NULL; a NULL elsewhere throws at the !!.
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
   * Maps the single row onto Session with fields in the same order as the columns.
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
   * Unlike the other single-session queries, this one does not filter on isDeleted, so a deleted
   * row that has not been synced can be returned. Rows are ordered by updatedAt, not startedAt.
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
   * The Session returned may have isDeleted = true.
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
   * The five arguments are passed by position. The Cur and Prev surah/ayah pairs are all Int, so
   * swapping them still compiles but changes which row matches. Column decoding is the same as in
   * selectLatestQuranSession.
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
   * Returns a Session built from whichever row the cutoff and surah/ayah bounds select.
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
   * The literal 'LISTEN' is compared with the stored text, so it must stay equal to what
   * sessionTypeAdapter writes for listening sessions. Otherwise this query silently returns
   * nothing. Deleted rows are excluded, and the latest startedAt wins.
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
}
