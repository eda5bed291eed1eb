package ai.zenvovo.shared.data

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * Queries on sessions. The private wird queries read wird sessions and wird mistake ayahs,
 * and they pass listeners on the session and mistake tables to the driver. The driver comes
 * from TransacterImpl.
 */
class SessionQueries(driver: SqlDriver) : TransacterImpl(driver) {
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
    override fun addListener(listener: Query.Listener) {
      driver.addListener("session", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("session", listener = listener)
    }

    /**
     * RECITE and OFF_PLATFORM sessions match only when they are memorization or action is
     * 'RECITE'. READ and LISTEN depend only on their flag. Rows come oldest startedAt first.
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
      // A null here makes coalesce fall back to an extreme value, so that end of the startedAt
      // range is left open.
      bindLong(0, iterationStartedAt)
      bindLong(1, iterationEndedAt)
      bindBoolean(2, includeRecitation)
      bindString(3, action)
      bindBoolean(4, includeOffPlatform)
      // The SQL has two placeholders for action, so it is bound at both index 3 and index 5.
      // Indexes follow placeholder order, so reordering the SQL conditions means reordering these
      // binds.
      bindString(5, action)
      bindBoolean(6, includeReading)
      bindBoolean(7, includeListening)
    }

    override fun toString(): String = "Session.sq:selectWirdSessions"
  }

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
    override fun addListener(listener: Query.Listener) {
      // Listens on session as well as mistake because the join filters on session columns;
      // deleting a session or changing its startedAt changes this result without touching mistake.
      driver.addListener("mistake", "session", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("mistake", "session", listener = listener)
    }

    /**
     * Uses the same filters as selectWirdSessions, but keeps only unremoved mistakes from sessions
     * with a recitationMode. There is no ORDER BY, so row order is not fixed.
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
