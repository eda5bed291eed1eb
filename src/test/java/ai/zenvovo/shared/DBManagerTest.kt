package ai.zenvovo.shared

import ai.zenvovo.shared.wird.MistakeType
import ai.zenvovo.shared.wird.Position
import ai.zenvovo.shared.wird.RecitationMode
import ai.zenvovo.shared.wird.RecitationSessionMistake
import ai.zenvovo.shared.wird.Session
import ai.zenvovo.shared.wird.SessionType
import android.database.sqlite.SQLiteDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DBManagerTest {
    private val mistake = RecitationSessionMistake(
        id = "m1", mistakeType = MistakeType.MISSED_WORDS, expectedTranscript = "ٱلۡحَمۡدُ",
        receivedTranscript = "", positions = listOf(Position(1, 2, 1)), ayah = 1002,
        correctedUpToWordNumber = 2, stateIndexStart = 3, stateIndexEnd = 4, startTimeMs = 500,
        endTimeMs = 900, createdAt = 10L, updatedAt = 11L, createdBy = 7L,
    )
    private val session = Session(
        id = "s1", sessionType = SessionType.RECITE, createdAt = 1L, startedAt = 2L, endedAt = 3L,
        updatedAt = 4L, date = "2026-12-17", duration = 60_000L, isMemorization = true,
        startSurahNumber = 1, startAyahNumber = 1, endSurahNumber = 1, endAyahNumber = 7,
        hasanat = 120, isDeleted = false, recitationMode = RecitationMode.CORRECTION,
        mistakes = listOf(mistake), hasAudio = false,
    )

    @Test
    fun sessionWithMistakesWrittenThroughDBUtilsReadsBack() {
        val app = RuntimeEnvironment.getApplication()
        val manager = DBManager(DriverFactory(app))
        val db = manager.initDB("sessions.db", isWalEnabled = true)

        db.insertSessions(listOf(session))
        assertEquals(listOf(session), db.getSessionsWithMistakes())
        assertEquals(listOf(session), db.selectRecitationSessionsOldestFirstWithMistakes())

        manager.closeDB()
        assertFalse(manager.isInit)

        // The schema, version 13, created all twelve tables.
        val file = SQLiteDatabase.openDatabase(app.getDatabasePath("sessions.db").path, null, SQLiteDatabase.OPEN_READONLY)
        val tables = file.rawQuery(
            "SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'android%' AND name NOT LIKE 'sqlite%' ORDER BY name",
            null,
        ).use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }
        assertEquals(13, file.version)
        assertEquals(
            listOf("ayahStats", "ayahStatsCheckpoint", "cachedWirdIteration", "cachedWirdSession", "mistake", "quranIdStats",
                "session", "spotTest", "srsItemState", "srsMetaData", "srsReviewLog", "wird"),
            tables,
        )
        file.close()
    }
}
