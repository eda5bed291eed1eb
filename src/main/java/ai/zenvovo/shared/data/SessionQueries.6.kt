package ai.zenvovo.shared.data

import ai.zenvovo.shared.wird.RecitationMode
import ai.zenvovo.shared.wird.SessionType
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlDriver

class SessionQueries(
  driver: SqlDriver,
  private val sessionAdapter: Session.Adapter,
) : TransacterImpl(driver) {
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
   * MAX over no matching rows gives NULL, so the mapper can receive null. Soft-deleted rows are
   * not filtered out here, and deleteSessionById raises updatedAt, so a delete can also move this
   * value.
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

  public fun selectLatestMemorizationSessionUpdatedAt(): Query<SelectLatestMemorizationSessionUpdatedAt> = selectLatestMemorizationSessionUpdatedAt { MAX ->
    SelectLatestMemorizationSessionUpdatedAt(
      MAX
    )
  }

  /**
   * Cursor indexes 0 to 18 must stay in the column order of the session table as this mapper
   * expects. Columns read without !! are the nullable ones.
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
   * Rows whose date compares as empty are left out, and NULL dates fail the comparison too.
   * Sorting is by the text of date, descending.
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
   * Acts as a change signal: a count plus the sum of updatedAt for live memorization sessions and
   * their mistakes. Two sessions updated at 100 and 250 give 2 and 350. coalesce turns an empty
   * set into 0, which keeps the !! reads below from failing. The query listens to both tables, so
   * a change in either re-runs it.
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

  public fun selectMemorizationStatsFingerprint(): Query<SelectMemorizationStatsFingerprint> = selectMemorizationStatsFingerprint { sessionsCount, sessionsUpdatedAtSum,
      mistakesCount, mistakesUpdatedAtSum ->
    SelectMemorizationStatsFingerprint(
      sessionsCount,
      sessionsUpdatedAtSum,
      mistakesCount,
      mistakesUpdatedAtSum
    )
  }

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
    // On a unique-constraint conflict the existing row is replaced rather than the call failing;
    // insertFullSessionObject uses plain INSERT, which fails in that case.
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
          // Bind indexes are zero-based and follow the column list above. Int fields go through
          // their adapters to Long, and nullable values bind as NULL.
          bindString(0, id)
          bindString(1, groupId)
          bindString(2, sessionAdapter.sessionTypeAdapter.encode(sessionType))
          bindLong(3, createdAt)
          bindLong(4, startedAt)
          bindLong(5, endedAt)
          bindLong(6, updatedAt)
          bindString(7, date)
          bindLong(8, duration)
          bindBoolean(9, isMemorization)
          bindLong(10, sessionAdapter.startSurahNumberAdapter.encode(startSurahNumber))
          bindLong(11, sessionAdapter.startAyahNumberAdapter.encode(startAyahNumber))
          bindLong(12, sessionAdapter.endSurahNumberAdapter.encode(endSurahNumber))
          bindLong(13, sessionAdapter.endAyahNumberAdapter.encode(endAyahNumber))
          bindLong(14, hasanat?.let { sessionAdapter.hasanatAdapter.encode(it) })
          bindBoolean(15, isDeleted)
          bindString(16, recitationMode?.let { sessionAdapter.recitationModeAdapter.encode(it) })
          bindBoolean(17, hasAudio)
          bindLong(18, syncedAt)
        }
    // Emitting "session" makes every listening query on that table re-run, including the
    // fingerprint query.
    notifyQueries(219736018) { emit ->
      emit("session")
    }
  }

  public fun insertFullSessionObject(session: Session) {
    driver.execute(377136807, """INSERT INTO session(
        |    id, groupId,
        |    sessionType,
        |    createdAt, startedAt, endedAt, updatedAt, date, duration, isMemorization,
        |    startSurahNumber, startAyahNumber, endSurahNumber, endAyahNumber, hasanat,
        |    isDeleted,
        |    recitationMode, hasAudio,
        |    syncedAt
        |) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)""".trimMargin(), 19) {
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
          bindLong(14, session.hasanat?.let { sessionAdapter.hasanatAdapter.encode(it) })
          bindBoolean(15, session.isDeleted)
          bindString(16, session.recitationMode?.let { sessionAdapter.recitationModeAdapter.encode(it) })
          bindBoolean(17, session.hasAudio)
          bindLong(18, session.syncedAt)
        }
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
    val idIndexes = createArguments(count = id.size)
    // The SQL text changes with id.size, so the statement is run with a null identifier instead of
    // a fixed cached one.
    driver.execute(null, """
        |UPDATE session
        |SET syncedAt = ?
        |WHERE id IN $idIndexes AND updatedAt < ?
        """.trimMargin(), id.size + 2) {
          // syncedAt binds at 0, the ids from 1 in iteration order, and updatedAt last; with three
          // ids that is indexes 1 to 3 for the ids, updatedAt at 4, five values in all.
          bindLong(0, syncedAt)
          id.forEachIndexed { index, id_ ->
              bindString(index + 1, id_)
          }
          bindLong(id.size + 1, updatedAt)
        }
    notifyQueries(236785596) { emit ->
      emit("session")
    }
  }

  // Soft delete: the row is flagged as deleted and its syncedAt is cleared.
  public fun deleteSessionById(updatedAt: Long, id: String) {
    // updatedAt moves together with the flag, so the fingerprint query drops the row while
    // selectLatestMemorizationSessionUpdatedAt still sees the new value.
    driver.execute(-400568937, """
    |UPDATE session
    |SET isDeleted = 1, updatedAt = ?, syncedAt = NULL
    |WHERE id = ?
    """.trimMargin(), 2) {
      bindLong(0, updatedAt)
      bindString(1, id)
    }
    notifyQueries(-400568937) { emit ->
      emit("session")
    }
  }

  /**
   * Setting isDeleted = 0 brings back a row that was soft-deleted, and syncedAt is cleared as it
   * is on delete.
   */
  public fun updateSessionEndTimeById(
    updatedAt: Long,
    endedAt: Long,
    id: String,
  ) {
    driver.execute(2050241651, """
        |UPDATE session
        |SET updatedAt = ?, endedAt = ?, isDeleted = 0, syncedAt = NULL
        |WHERE id = ?
        """.trimMargin(), 3) {
          bindLong(0, updatedAt)
          bindLong(1, endedAt)
          bindString(2, id)
        }
    notifyQueries(2050241651) { emit ->
      emit("session")
    }
  }
}
