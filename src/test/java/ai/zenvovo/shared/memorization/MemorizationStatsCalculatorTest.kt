/*
 * Tests MemorizationStatsCalculator on sessions in a fresh database per test instance. It checks
 * word and ayah scores, recitations per ayah and automatic memorization entries, given a map of
 * manual entries.
 */
package ai.zenvovo.shared.memorization

import ai.zenvovo.shared.add
import ai.zenvovo.shared.session
import ai.zenvovo.shared.testDbManager
import ai.zenvovo.shared.wird.Position
import ai.zenvovo.shared.wird.RecitationMode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MemorizationStatsCalculatorTest {
    private val dbManager = testDbManager()
    private val db = dbManager.db()
    private val t0 = 1_000_000L

    @After
    fun close() = dbManager.closeDB()

    @Test
    fun scoresWordsByTheirRecentRecitations() {
        // s1 misses word 1 of 112:2; s2 recites the same ayahs cleanly 1 ms later.
        db.add(
            session("s1", 112 to 1, 112 to 2, t0, mistakes = listOf(Position(112, 2, 1))),
            session("s2", 112 to 1, 112 to 2, t0 + 1),
        )
        val stats = MemorizationStatsCalculator(db).calculateMemorizationStats(emptyMap())
        // Newest first: a pass weighted 2/3, then a miss weighted 1/3.
        assertEquals(mapOf(112002001 to 2.0 / 3), stats.wordScores)
        // Ayah keys are surah * 1000 + ayah, and word keys are that times 1000 plus the word.
        // 112:1 had no mistake, so it scores 1.0.
        assertEquals(mapOf(112001 to 1.0, 112002 to 2.0 / 3), stats.ayahScores)
        assertEquals(listOf("s2", "s1"), stats.recitationsByAyah.getValue(112001).map { it.sessionId })
        // The automatic entry for 112:2 is memorized, at t0.
        assertEquals(MemorizationEntry(true, t0), stats.automaticEntry[112002])
    }

    @Test
    fun onlyTestsAndMistakeModesAreScoredAndOnlyNonTestsMemorize() {
        db.add(
            session("t", 1 to 1, 1 to 1, t0, mode = RecitationMode.TEST),
            session("f", 1 to 2, 1 to 2, t0, mode = RecitationMode.FOLLOW_ALONG),
            session("c", 1 to 3, 1 to 3, t0),
        )
        // The ayah marked not memorized after its only session loses that session.
        val stats = MemorizationStatsCalculator(db)
            .calculateMemorizationStats(mapOf(1003 to MemorizationEntry(false, t0 + 1)))
        // Only the TEST session's ayah is listed; the FOLLOW_ALONG session's 1:2 is not scored.
        assertEquals(setOf(1001), stats.recitationsByAyah.keys)
        // Only 1:2 gets an automatic entry: TEST does not memorize, and 1:3 has a manual entry
        // passed in.
        assertEquals(setOf(1002), stats.automaticEntry.keys)
    }
}
