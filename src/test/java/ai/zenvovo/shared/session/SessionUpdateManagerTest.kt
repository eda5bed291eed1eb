/*
 * Tests how SessionUpdateManager writes sessions to a local Robolectric database, with no server.
 * Covered paths are page and ayah reading, listening, off-platform records, soft deletion, mistake
 * edits, the syncing correction, the newest-unsynced lookup and streaks. Each test calls the
 * manager and reads rows back through the database helpers. Whether a row is among the unsynced
 * ones shows whether a change was marked for upload.
 */
package ai.zenvovo.shared.session

import ai.zenvovo.shared.DBManager
import ai.zenvovo.shared.DriverFactory
import ai.zenvovo.shared.app.DefaultSharedEventEmitter
import ai.zenvovo.shared.app.JsonException
import ai.zenvovo.shared.getSessionsWithMistakes
import ai.zenvovo.shared.getUnsyncedSessionsWithMistakes
import ai.zenvovo.shared.insertSessions
import ai.zenvovo.shared.wird.MistakeType
import ai.zenvovo.shared.wird.Position
import ai.zenvovo.shared.wird.RecitationSessionMistake
import ai.zenvovo.shared.wird.Session
import ai.zenvovo.shared.wird.SessionType
import ai.zenvovo.shared.wird.getStringifiedDate
import ai.zenvovo.shared.wird.json
import ai.zenvovo.shared.wird.nowMs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SessionUpdateManagerTest {
    private val dbManager = DBManager(DriverFactory(RuntimeEnvironment.getApplication()))
    private val db = dbManager.initDB("sessions.db", isWalEnabled = false)
    private val manager = SessionUpdateManager(DefaultSharedEventEmitter, CoroutineScope(Dispatchers.Default), dbManager)

    @After
    fun closeDb() = dbManager.closeDB()

    private fun sessions() = db.getSessionsWithMistakes()
    /**
     * Flattens a session's range to [startSurah, startAyah, endSurah, endAyah] so ranges compare
     * in one assertion.
     */
    private fun Session.range() = listOf(startSurahNumber, startAyahNumber, endSurahNumber, endAyahNumber)
    /**
     * endedAt also fills createdAt and startedAt, and the date is derived from it, so the date
     * always agrees with the timestamp. Every such session spans 3:4 to 3:9.
     */
    private fun session(id: String, type: SessionType, endedAt: Long, updatedAt: Long = endedAt) = Session(
        id = id, sessionType = type, createdAt = endedAt, startedAt = endedAt, endedAt = endedAt,
        updatedAt = updatedAt, date = getStringifiedDate(endedAt), duration = 1000, startSurahNumber = 3,
        startAyahNumber = 4, endSurahNumber = 3, endAyahNumber = 9, isDeleted = false,
    )

    @Test
    fun readingTheNextPageExtendsTheUnsyncedReadingSession() {
        manager.markPageRead(1, 30_000)
        // Reading page 2 right after page 1 extends the same unsynced READ session instead of
        // opening a second one.
        manager.markPageRead(2, 20_000)
        val read = db.getUnsyncedSessionsWithMistakes().single()
        assertEquals(SessionType.READ, read.sessionType)
        // The range runs from page 1's start (1:1) to page 2's end (2:5), and the duration adds
        // 30_000 + 20_000.
        assertEquals(listOf(1, 1, 2, 5), read.range())
        assertEquals(50_000L, read.duration)
    }

    @Test
    fun markAADReadRecordsTenSecondsOnOneAyah() {
        manager.markAADRead(36, 58)
        val read = sessions().single()
        // An AAD read starts and ends on the one ayah given, and its 10-second duration is counted
        // back from endedAt.
        assertEquals(listOf(36, 58, 36, 58), read.range())
        assertEquals(10_000L, read.duration)
        assertEquals(read.endedAt - 10_000, read.startedAt)
    }

    @Test
    fun listeningSessionMovesItsEndOnlyForwardAndResumesOrStartsAnew() {
        // Resuming when no listening session exists throws rather than creating one.
        assertThrows(JsonException::class.java) { manager.resumeListeningSession() }
        manager.startListeningSession(2, 1)
        manager.updateListeningSessionPosition(2, 10)
        // Moving back to 2:3 leaves the end at 2:10, because the end only moves forward.
        manager.updateListeningSessionPosition(2, 3)
        manager.stopListeningSession()
        // Resuming shortly after stopping reuses that session, so there is still only one.
        manager.resumeListeningSession()
        val listen = sessions().single()
        assertEquals(listOf(2, 1, 2, 10), listen.range())
        // Only a lower bound is checked because the duration depends on wall-clock time.
        assertTrue(listen.duration >= 0)

        // One that ended more than five minutes ago is not resumed: a new session starts at its end.
        db.insertSessions(listOf(session("old", SessionType.LISTEN, endedAt = nowMs() - 10 * 60_000)), syncedAt = null)
        // Soft-deletes the first listen so that "old" is the only candidate left to resume.
        db.sessionQueries.deleteSessionById(nowMs(), listen.id)
        manager.resumeListeningSession()
        val resumed = sessions().filter { it.sessionType == SessionType.LISTEN && !it.isDeleted && it.id != "old" }.single()
        // The new session begins and ends at 3:9, where "old" ended.
        assertEquals(listOf(3, 9, 3, 9), resumed.range())
    }

    @Test
    fun offPlatformSessionIsDatedByItsTimestampAndChecked() {
        val at = 1_765_929_600_000L
        manager.recordOffPlatformSession(2, 1, 2, 286, at.toString(), 600_000, isMemorization = true)
        val off = sessions().single()
        assertEquals(SessionType.OFF_PLATFORM, off.sessionType)
        // startedAt is the given timestamp, endedAt adds the 600_000 ms duration, and the date
        // comes from the timestamp.
        assertEquals(listOf(at, at + 600_000, getStringifiedDate(at)), listOf(off.startedAt, off.endedAt, off.date))
        assertEquals(true, off.isMemorization)
        // 1:8 lies past the last ayah of surah 1, which has seven, so the record is rejected.
        assertThrows(JsonException::class.java) { manager.recordOffPlatformSession(1, 1, 1, 8, at.toString(), 1, false) }
    }

    @Test
    fun deleteSessionMarksItDeletedAndUnsynced() {
        // A syncedAt of 5 stores the session as already synced.
        db.insertSessions(listOf(session("s1", SessionType.RECITE, 1000)), syncedAt = 5)
        manager.deleteSession("s1")
        // Deletion is soft: the row stays, is flagged deleted, and becomes unsynced again so that
        // the deletion is uploaded.
        assertTrue(db.getUnsyncedSessionsWithMistakes().single().isDeleted)
    }

    @Test
    fun updateSessionMistakeStoresItsRemoval() {
        val mistake = RecitationSessionMistake(
            id = "m1", mistakeType = MistakeType.MISSED_WORDS, expectedTranscript = "a", receivedTranscript = "",
            positions = listOf(Position(3, 4, 1)), ayah = 3004, stateIndexStart = 0, stateIndexEnd = 1,
            startTimeMs = 0, endTimeMs = 10, createdAt = 1, updatedAt = 1,
        )
        db.insertSessions(listOf(session("s1", SessionType.RECITE, 1000).copy(mistakes = listOf(mistake))), syncedAt = 5)
        // Marks the same mistake as removed; the id stays m1.
        val removed = mistake.copy(removedAt = 50, removedBy = 9, updatedAt = 60)
        manager.updateSessionMistake("s1", json.encodeToString(RecitationSessionMistake.serializer(), removed))
        // The stored mistake is replaced by the edited one with the same id, not added beside it.
        assertEquals(listOf(removed), sessions().single().mistakes)
    }

    @Test
    fun syncingCorrectionResetsListeningSessionsLeftAtTheSentinelEnd() {
        // End 1001:1001 is the sentinel end a listening session can be left with.
        val broken = session("s1", SessionType.LISTEN, 1000).copy(endSurahNumber = 1001, endAyahNumber = 1001)
        db.insertSessions(listOf(broken), syncedAt = 5)
        manager.applySessionSyncingCorrection()
        // The correction collapses the range to its start, 3:4 to 3:4, and marks the session
        // unsynced.
        assertEquals(listOf(3, 4, 3, 4), db.getUnsyncedSessionsWithMistakes().single().range())
    }

    @Test
    fun lastUpdatedUnsyncedQuranSessionIsTheNewestUnsyncedOne() {
        // With no sessions this returns null.
        assertNull(manager.getLastUpdatedUnsyncedQuranSession())
        db.insertSessions(listOf(session("a", SessionType.RECITE, 1000, updatedAt = 3000), session("b", SessionType.READ, 2000)), syncedAt = null)
        // c has the newest updatedAt, 9000, but it is synced, so it is never chosen.
        db.insertSessions(listOf(session("c", SessionType.RECITE, 1000, updatedAt = 9000)), syncedAt = 5)
        // Among the unsynced sessions, a (updatedAt 3000) beats b (2000).
        assertEquals("a", json.decodeFromString(Session.serializer(), manager.getLastUpdatedUnsyncedQuranSession()!!).id)
    }

    @Test
    fun streakCountsTodayAndYesterday() {
        val now = nowMs()
        // Today is covered by the AAD read, yesterday by an off-platform session, and four days
        // ago by another.
        manager.markAADRead(1, 1)
        manager.recordOffPlatformSession(1, 1, 1, 7, (now - 86_400_000).toString(), 1000, false)
        manager.recordOffPlatformSession(1, 1, 1, 7, (now - 4 * 86_400_000).toString(), 1000, false)
        // The two-day gap cuts off the session four days ago, so the streak figures are 2, not 3.
        assertEquals(StreakInfo(2, 2, true), json.decodeFromString(StreakInfo.serializer(), manager.getStreakInfo()))
    }
}
