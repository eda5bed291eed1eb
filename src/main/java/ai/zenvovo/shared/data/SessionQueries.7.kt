package ai.zenvovo.shared.data

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class SessionQueries(
    driver: SqlDriver,
    private val sessionAdapter: Session.Adapter,
) : TransacterImpl(driver) {

    public fun updateSessionDurationById(
        updatedAt: Long,
        endedAt: Long,
        duration: Long,
        id: String,
    ) {
        // Also clears `isDeleted` and `syncedAt`, so a deleted row becomes active again and is
        // treated as unsynced.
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
            bindString(3, id)
        }
        // Notifies listeners on "session" so the queries in this class run again after the update.
        notifyQueries(1893178477) { emit -> emit("session") }
    }

    public fun updateSessionRangeById(
        endSurahNumber: Int,
        endAyahNumber: Int,
        duration: Long,
        updatedAt: Long,
        endedAt: Long,
        id: String,
    ) {
        // Like the duration update, this restores a deleted row and clears `syncedAt`.
        driver.execute(
            identifier = 1667152680,
            sql = """
                |UPDATE session
                |SET endSurahNumber = ?, endAyahNumber = ?, duration = ?, updatedAt = ?, endedAt = ?, isDeleted = 0, syncedAt = NULL
                |WHERE id = ?
                """.trimMargin(),
            parameters = 6,
        ) {
            // Surah and ayah are stored through the adapter, so the stored values can differ from
            // the ones passed in.
            bindLong(0, sessionAdapter.endSurahNumberAdapter.encode(endSurahNumber))
            bindLong(1, sessionAdapter.endAyahNumberAdapter.encode(endAyahNumber))
            bindLong(2, duration)
            bindLong(3, updatedAt)
            bindLong(4, endedAt)
            bindString(5, id)
        }
        notifyQueries(1667152680) { emit -> emit("session") }
    }

    // Resets LISTEN sessions ending at 1001:1001 back to their start position and marks them unsynced.
    public fun applySessionSyncingCorrection(updatedAt: Long) {
        // Unlike the other updates, this leaves `isDeleted` and `duration` unchanged. It can touch
        // many rows and does nothing if none match.
        driver.execute(
            identifier = 809240951,
            sql = """
                |UPDATE session
                |SET endSurahNumber = startSurahNumber, endAyahNumber = startAyahNumber, syncedAt = NULL, updatedAt = ?
                |WHERE sessionType = 'LISTEN' AND endSurahNumber = 1001 AND endAyahNumber = 1001
                """.trimMargin(),
            parameters = 1,
        ) {
            bindLong(0, updatedAt)
        }
        notifyQueries(809240951) { emit -> emit("session") }
    }

    /**
     * Returns at most one row, and only when the newest non-deleted session is itself a READ
     * session that ended after the cutoff and stopped on one of the two given positions.
     */
    private inner class SelectActiveReadingSessionQuery<out T : Any>(
        public val cutoffTime: Long,
        public val endSurahCur: Int,
        public val endAyahCur: Int,
        public val endSurahPrev: Int,
        public val endAyahPrev: Int,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(mapper) {
        override fun addListener(listener: Query.Listener) {
            driver.addListener("session", listener = listener)
        }

        override fun removeListener(listener: Query.Listener) {
            driver.removeListener("session", listener = listener)
        }

        /**
         * The latest session is chosen before filtering, so an older READ session that matches is
         * never returned when a newer session of another type exists. `endedAt` must be strictly
         * greater than the cutoff. If two sessions share the newest `startedAt`, the query does
         * not fix which one LIMIT 1 keeps.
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
            bindLong(0, cutoffTime)
            // Both positions go through the same column adapters as the stored end values, so the
            // comparison matches on encoded values.
            bindLong(1, sessionAdapter.endSurahNumberAdapter.encode(endSurahCur))
            bindLong(2, sessionAdapter.endAyahNumberAdapter.encode(endAyahCur))
            bindLong(3, sessionAdapter.endSurahNumberAdapter.encode(endSurahPrev))
            bindLong(4, sessionAdapter.endAyahNumberAdapter.encode(endAyahPrev))
        }

        override fun toString(): String = "Session.sq:selectActiveReadingSession"
    }

    private inner class SelectActiveSessionsWithinTimestampRangeQuery<out T : Any>(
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
         * Both ends are inclusive, so a session starting exactly at either timestamp is returned.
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
            bindLong(0, startTimestamp)
            bindLong(1, endTimestamp)
        }

        override fun toString(): String = "Session.sq:selectActiveSessionsWithinTimestampRange"
    }

    /**
     * Uses the same session filters as the fingerprint query but takes `startedAt` strictly after
     * the boundary, so no session falls in both.
     */
    private inner class SelectMmdMemorizationSessionsWithMistakesAfterStartedAtQuery<out T : Any>(
        public val boundaryStartedAt: Long,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(mapper) {
        /**
         * Listens to "mistake" as well, since the join results change when mistakes change.
         */
        override fun addListener(listener: Query.Listener) {
            driver.addListener("session", "mistake", listener = listener)
        }

        override fun removeListener(listener: Query.Listener) {
            driver.removeListener("session", "mistake", listener = listener)
        }

        /**
         * LEFT JOIN gives one row per mistake and one row with null mistake columns for a session
         * without mistakes, so a session can appear many times.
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
         * No memorization or recitation-mode filter applies here. Rows of one session stay
         * adjacent unless another session has the same `startedAt`.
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

    private inner class SelectSessionStatsWithinDateRangeQuery<out T : Any>(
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
         * Each bound is a placeholder pair. A null bound makes `? IS NULL` true and turns that
         * side of the range off, so two nulls return every non-deleted session. Dates are compared
         * as text.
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
            // SQLite numbers each `?` separately, so every date is bound for both its null test
            // and its comparison.
            bindString(0, startDate)
            bindString(1, startDate)
            bindString(2, endDate)
            bindString(3, endDate)
        }

        override fun toString(): String = "Session.sq:selectSessionStatsWithinDateRange"
    }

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
         * Aggregates without GROUP BY always give one row. With no matching sessions it is count
         * 0, with `maxUpdatedAt` and `maxStartedAt` both 0.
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
            // The boundary is bound twice, once for the mistake subquery and once for the outer
            // filter. It uses the same `<=` boundary and session filters as both parts of the
            // query.
            bindLong(0, boundaryStartedAt)
            bindLong(1, boundaryStartedAt)
        }

        override fun toString(): String = "Session.sq:selectSrsSourceFingerprintAtBoundary"
    }
}
