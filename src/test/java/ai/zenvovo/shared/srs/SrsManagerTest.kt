/*
 * Tests SrsManager against a WAL-enabled database and an emitter that records events. Tests seed
 * memorization recitations of Al-Fatiha, which all fall on page 1, then call initialize to set the
 * scheduler parameters. They then check calculateSrs, state validation, the engine diff,
 * recallability, today's coverage, the review preview and rubric changes against the stored page
 * cards and the emitted events. setUp builds a fresh database and manager for each test. Setting
 * dbScope controls whether the full-replay write runs.
 */
package ai.zenvovo.shared.srs

import ai.zenvovo.shared.DBManager
import ai.zenvovo.shared.DriverFactory
import ai.zenvovo.shared.RecordingEmitter
import ai.zenvovo.shared.data.Database
import ai.zenvovo.shared.insertSessions
import ai.zenvovo.shared.wird.MistakeType
import ai.zenvovo.shared.wird.Position
import ai.zenvovo.shared.wird.RecitationMode
import ai.zenvovo.shared.wird.RecitationSessionMistake
import ai.zenvovo.shared.wird.Session
import ai.zenvovo.shared.wird.SessionType
import ai.zenvovo.shared.wird.getStringifiedDate
import ai.zenvovo.shared.wird.nowMs
import fsrs.Rating
import fsrs.State
import fsrs.default_w
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

private const val DAY = 86_400_000L

// Al-Fatiha, the whole of page 1.
private val FATIHA = (1001..1007).toList()

@RunWith(RobolectricTestRunner::class)
class SrsManagerTest {
    private val emitter = RecordingEmitter()
    // Keeps only the first element of each recorded pair, the event, so tests can compare event
    // sequences.
    private val events get() = emitter.events.map { it.first }
    private lateinit var dbManager: DBManager
    private lateinit var db: Database
    private lateinit var srs: SrsManager
    // Captured once per test so that every offset in a test is measured from the same instant.
    private val now = nowMs()

    @Before
    fun setUp() {
        dbManager = DBManager(DriverFactory(RuntimeEnvironment.getApplication()))
        db = dbManager.initDB("srs.db", isWalEnabled = true)
        srs = SrsManager(emitter, dbManager)
        // Unconfined runs the full-replay write at once, on the calling thread.
        srs.dbScope = CoroutineScope(Dispatchers.Unconfined)
    }

    @After
    fun tearDown() = dbManager.closeDB()

    // A memorization recitation of Al-Fatiha with one missed word in each of the given ayahs.
    private fun fatihaSession(id: String, at: Long, mistakeAyahs: List<Int> = emptyList()) = Session(
        id = id, sessionType = SessionType.RECITE, createdAt = at, startedAt = at, endedAt = at + 60_000L,
        updatedAt = at, date = getStringifiedDate(at), duration = 60_000L, isMemorization = true,
        startSurahNumber = 1, startAyahNumber = 1, endSurahNumber = 1, endAyahNumber = 7,
        hasanat = 0, isDeleted = false, recitationMode = RecitationMode.CORRECTION,
        mistakes = mistakeAyahs.mapIndexed { i, ayah ->
            RecitationSessionMistake(
                id = "$id-m$i", mistakeType = MistakeType.MISSED_WORDS, expectedTranscript = "",
                receivedTranscript = "", positions = listOf(Position(1, ayah % 1000, 1)), ayah = ayah,
                correctedUpToWordNumber = 1, stateIndexStart = 0, stateIndexEnd = 0, startTimeMs = 0,
                endTimeMs = 0, createdAt = at, updatedAt = at, createdBy = 0L,
            )
        },
        hasAudio = false,
    )

    // Fuzz is off so due dates are repeatable. The memorized set is exactly Al-Fatiha, and the
    // rememorize log and cutoffs start empty.
    private fun initialize(useFsrs6: Boolean = true) = srs.initialize(
        maximumIntervalDays = 36500, targetRetention = 0.9, weights = default_w, enableFuzz = false,
        enableShortTerm = true, gradeRubricJson = null, rememorizeLogJson = "[]", memorizedAyahs = FATIHA,
        memorizationCutoffsJson = "{}", useFsrs6 = useFsrs6,
    )

    @Test
    fun calculateSrsReplaysWritesThenAppendsALaterSession() {
        // a is clean, 10 days ago. b is 5 days ago with missed words in ayahs 2 and 5.
        db.insertSessions(listOf(fatihaSession("a", now - 10 * DAY), fatihaSession("b", now - 5 * DAY, listOf(1002, 1005))))
        initialize()
        srs.calculateSrs()

        // One full calculation emits exactly one update event.
        assertEquals(listOf(SRS_UPDATED), events)
        val stored = db.getStoredSrsResults()!!
        // Page 1 holds one result per session, two in all.
        assertEquals(2, stored.byPage.getValue(1).size)
        val card = db.getItemCard("page", 1)!!
        // The stored item card is the card from the last result in page 1's history.
        assertEquals(stored.byPage.getValue(1).last().card, card)
        assertEquals(State.Review, card.state)

        // The replay of the same sessions matches the stored state.
        val report = Json.parseToJsonElement(srs.validateSrsState()).jsonObject
        // validateSrsState replays the sessions and reports whether the latest card matches the
        // stored one.
        assertTrue(report.getValue("latestCard").jsonObject.getValue("passed").jsonPrimitive.boolean)

        // A later session is appended incrementally: without a dbScope only that path writes.
        srs.dbScope = null
        // c, 2 days ago, is newer than anything stored so far.
        db.insertSessions(listOf(fatihaSession("c", now - 2 * DAY)))
        srs.calculateSrs()
        assertEquals(listOf(SRS_UPDATED, SRS_UPDATED), events)
        val appended = db.getStoredSrsResults()!!.byPage.getValue(1)
        assertEquals(3, appended.size)
        // The first two entries are left as they were, so the new session was appended rather than
        // the history rewritten.
        assertEquals(stored.byPage.getValue(1), appended.take(2))
        // The extra review pushes the due date past the previous card's due date.
        assertTrue(appended.last().card.due > card.due)
    }

    @Test
    fun diffEnginesReplaysBothEngines() {
        db.insertSessions(listOf(fatihaSession("a", now - 10 * DAY), fatihaSession("b", now - 5 * DAY)))
        initialize()
        val report = Json.parseToJsonElement(srs.diffEngines()).jsonObject
        // All seeded sessions fall on page 1, so only one page has history.
        assertEquals(1, report.getValue("summary").jsonObject.getValue("pagesWithHistory").jsonPrimitive.int)
    }

    @Test
    fun recallabilityIsNinetyPercentWhenElapsedDaysEqualStability() {
        initialize()
        // Under the FSRS forgetting curve, recall is 0.9 when the elapsed time, here 10 days,
        // equals the stability of 10.
        val r = srs.getRecallability(State.Review.value, 10.0, now - 10 * DAY, now)!!
        assertEquals(0.9, r, 1e-6)
        // A card in the New state has no recallability, so the call returns null.
        assertEquals(null, srs.getRecallability(State.New.value, 10.0, now - 10 * DAY, now))
    }

    @Test
    fun todaysCoveredAyahsComeFromTodaysSessionsOnly() {
        // Only t, a minute ago, falls on today. a, 10 days ago, must not count toward today's
        // coverage.
        db.insertSessions(listOf(fatihaSession("a", now - 10 * DAY), fatihaSession("t", now - 60_000L)))
        initialize()
        assertEquals(FATIHA, srs.getTodayCoveredAyahs(1, 2))
        assertEquals(emptyList<Int>(), srs.getTodayCoveredAyahs(2, 3))
    }

    @Test
    fun pageReviewPreviewGradesThePendingRoundOnTheStoredCard() {
        db.insertSessions(listOf(fatihaSession("a", now - 10 * DAY)))
        initialize()
        srs.calculateSrs()
        val stored = db.getItemCard("page", 1)!!

        // A pending round held only in memory, with the minimum fields and one missed word at 1:2.
        // It is never written to the database.
        val pending = """[{"id":"p","createdAt":$now,"startedAt":$now,"date":"${getStringifiedDate(now)}",
            "recitationMode":"CORRECTION","startSurahNumber":1,"startAyahNumber":1,"endSurahNumber":1,
            "endAyahNumber":7,"mistakes":[{"ayah":1002,"mistakeType":"MISSED_WORDS",
            "positions":[{"surahNumber":1,"ayahNumber":2,"wordNumber":1}]}]}]"""
        val preview = srs.getPageReviewPreview(1, now, 1001, pending)!!
        assertEquals(FATIHA, preview.memorizedAyahIds)
        val graded = preview.pendingReview!!
        // The pending round is graded on top of the stored card, so its reps count is one higher.
        assertEquals(stored.reps + 1, graded.card.reps)
        assertEquals(graded.card, preview.card)
        // The preview bands show what each rating would give; Easy schedules later than Good.
        assertTrue(preview.bands.good!!.card.due < preview.bands.easy!!.card.due)
    }

    @Test
    fun setGradeRubricRegradesOnTheNextCalculation() {
        db.insertSessions(listOf(fatihaSession("a", now - 10 * DAY), fatihaSession("b", now - 5 * DAY, listOf(1002, 1005))))
        initialize()
        srs.calculateSrs()
        // Under the default rubric, b's two mistakes on page 1 still earn Good.
        assertEquals(Rating.Good, db.getStoredSrsResults()!!.byPage.getValue(1).last().log.rating)

        // With hard at 1.0, two mistakes on one page exceed every threshold, so the rating drops
        // to Again on the next calculation.
        srs.setGradeRubric("""{"easy":0.0,"good":0.5,"hard":1.0}""")
        srs.calculateSrs()
        assertEquals(Rating.Again, db.getStoredSrsResults()!!.byPage.getValue(1).last().log.rating)
    }
}
