/*
 * Robolectric tests of the session database. The first writes one session with one mistake through
 * DBManager and reads it back by two queries. After closing the manager, it reopens the file with
 * Android's SQLiteDatabase to check its version and tables. The second builds a driver and
 * database directly, inserts the same session unsynced, and runs a raw session-mistake join
 * through the generated cursor mapper. A FunctionN that returns its arguments exposes the 37
 * column values for comparison with the generated row mappers.
 */
package ai.zenvovo.shared

import ai.zenvovo.shared.data.SelectMmdMemorizationSessionsWithMistakesOldestFirstMapper
import ai.zenvovo.shared.data.SelectRecitationSessionsOldestFirstWithMistakesAfterTimestampMapper
import ai.zenvovo.shared.data.SelectUnsyncedWithMistakesCursorMapper
import ai.zenvovo.shared.data.SelectUnsyncedWithMistakesMapper
import ai.zenvovo.shared.wird.MistakeType
import ai.zenvovo.shared.wird.Position
import ai.zenvovo.shared.wird.RecitationMode
import ai.zenvovo.shared.wird.RecitationSessionMistake
import ai.zenvovo.shared.wird.Session
import ai.zenvovo.shared.wird.SessionType
import android.database.sqlite.SQLiteDatabase
import app.cash.sqldelight.db.QueryResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import kotlin.jvm.functions.FunctionN

@RunWith(RobolectricTestRunner::class)
class DBManagerTest {
    /**
     * Ayah 1002 matches position 1:2 in the surah * 1000 + ayah form the fixtures use.
     */
    private val mistake = RecitationSessionMistake(
        id = "m1", mistakeType = MistakeType.MISSED_WORDS, expectedTranscript = "ٱلۡحَمۡدُ",
        receivedTranscript = "", positions = listOf(Position(1, 2, 1)), ayah = 1002,
        correctedUpToWordNumber = 2, stateIndexStart = 3, stateIndexEnd = 4, startTimeMs = 500,
        endTimeMs = 900, createdAt = 10L, updatedAt = 11L, createdBy = 7L,
    )
    /**
     * Compared whole with what the database returns, so every field set here must survive the
     * round trip.
     */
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
        // Equality with the original shows both reads reattach the mistake to its session.
        assertEquals(listOf(session), db.getSessionsWithMistakes())
        assertEquals(listOf(session), db.selectRecitationSessionsOldestFirstWithMistakes())

        manager.closeDB()
        assertFalse(manager.isInit)

        // The schema, version 13, created all twelve tables.
        val file = SQLiteDatabase.openDatabase(app.getDatabasePath("sessions.db").path, null, SQLiteDatabase.OPEN_READONLY)
        // Leaves out tables whose names start with android or sqlite and sorts by name, so the
        // list compares exactly. The sequence ends at the first moveToNext that returns false.
        val tables = file.rawQuery(
            "SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'android%' AND name NOT LIKE 'sqlite%' ORDER BY name",
            null,
        ).use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }
        // SQLiteDatabase.version reads the file's user_version.
        assertEquals(13, file.version)
        assertEquals(
            listOf("ayahStats", "ayahStatsCheckpoint", "cachedWirdIteration", "cachedWirdSession", "mistake", "quranIdStats",
                "session", "spotTest", "srsItemState", "srsMetaData", "srsReviewLog", "wird"),
            tables,
        )
        file.close()
    }

    @Test
    fun unsyncedRowsMapThroughTheCursorMapperAndRowMappersTakeFieldsByName() {
        val driver = DriverFactory(RuntimeEnvironment.getApplication()).createDriver("rows.db", isWalEnabled = false)
        val db = createDatabase(driver)
        // syncedAt = null leaves the row unsynced, which selectUnsyncedWithMistakes below needs;
        // executeAsOne expects exactly one row.
        db.insertSessions(listOf(session), syncedAt = null)

        // The unsynced query's 37 columns, read as the cursor mapper reads them.
        val values = driver.executeQuery(null, "SELECT session.*, mistake.* FROM session LEFT JOIN mistake ON session.id = mistake.sessionId", { cursor ->
            cursor.next()
            // Returns its arguments unchanged, so the cursor mapper's result is the raw column
            // values in order.
            val collect = object : FunctionN<Any> {
                override val arity = 37
                override fun invoke(vararg args: Any?): Any = args
            }
            QueryResult.Value(SelectUnsyncedWithMistakesCursorMapper(collect, db.sessionQueries)(cursor) as Array<*>)
        }, 0).value
        // Spreading the cursor values into the row mapper must rebuild the query's own row, so
        // cursor order and parameter order agree.
        assertEquals(db.sessionQueries.selectUnsyncedWithMistakes().executeAsOne(), SelectUnsyncedWithMistakesMapper(*values))
        // Splits one joined row into the session, with its mistakes list null, and that row's
        // mistake.
        assertEquals(session.copy(mistakes = null) to mistake, SessionsWithMistakesMapper(*values))
        driver.close()

        // Named timestamps and the soft-delete flag land in the fields of those names.
        val memorization = SelectMmdMemorizationSessionsWithMistakesOldestFirstMapper(
            "s1", null, SessionType.RECITE, createdAt = 1L, startedAt = 2L, endedAt = 3L, 4L, "2026-12-17", 60_000L, null,
            1, 1, 1, 7, null, isDeleted = true, null, null, null, null, null, null, null,
            null, null, null, null, null, null, null, null, null, null, null,
        )
        // Only these four fields are passed by name; the rest go by position, 34 values for this
        // mapper and 37 for the recitation one.
        assertEquals(listOf(1L, 2L, 3L, true), with(memorization) { listOf(createdAt, startedAt, endedAt, isDeleted) })
        val recitation = SelectRecitationSessionsOldestFirstWithMistakesAfterTimestampMapper(
            "s1", null, SessionType.RECITE, createdAt = 1L, startedAt = 2L, endedAt = 3L, 4L, "2026-12-17", 60_000L, null,
            1, 1, 1, 7, null, isDeleted = true, null, null, null, null, null, null, null, null, null,
            null, null, null, null, null, null, null, null, null, null, null, null,
        )
        assertEquals(listOf(1L, 2L, 3L, true), with(recitation) { listOf(createdAt, startedAt, endedAt, isDeleted) })
    }
}
