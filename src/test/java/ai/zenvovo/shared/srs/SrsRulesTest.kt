/*
 * Checks scheduling rules at two levels. First, directly on the fsrs library's scheduler, for
 * learning steps and review lapses. Second, on calculateRating, which maps a mistakes-per-page
 * figure to a rating through a GradeRubric. Third, on buildSrsEngine for both engine versions. All
 * times count from the fixed instant t0, so due dates compare as whole minutes after it.
 */
package ai.zenvovo.shared.srs

import fsrs.Card
import fsrs.Rating
import fsrs.State
import fsrs.createEmptyCard
import fsrs.default_w
import fsrs.fsrs
import kotlinx.datetime.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

private const val MINUTE = 60_000L
private const val DAY = 86_400_000L

class SrsRulesTest {
    private val t0 = Instant.fromEpochMilliseconds(1_750_000_000_000L)
    /**
     * Whole minutes from t0 to the given instant; division by MINUTE truncates.
     */
    private fun minutes(at: Instant) = (at.toEpochMilliseconds() - t0.toEpochMilliseconds()) / MINUTE

    /**
     * A Review card with stability 10, last reviewed exactly 10 days before t0 and due at t0.
     */
    private val reviewCard = Card(
        due = t0, stability = 10.0, difficulty = 5.0, elapsed_days = 0, scheduled_days = 10,
        learning_steps = 0, reps = 3, lapses = 0, state = State.Review,
        last_review = Instant.fromEpochMilliseconds(t0.toEpochMilliseconds() - 10 * DAY),
    )

    @Test
    fun newCardFollowsTheLearningStepsAndAReviewCardLapsesOnlyOnAgain() {
        val scheduler = fsrs()
        val fresh = scheduler.repeat(createEmptyCard(t0), t0)
        // Steps 1m and 10m: Again restarts, Hard is halfway, Good moves to step 1, Easy graduates.
        assertEquals(State.Learning to 1L, fresh[Rating.Again].card.state to minutes(fresh[Rating.Again].card.due))
        assertEquals(State.Learning to 6L, fresh[Rating.Hard].card.state to minutes(fresh[Rating.Hard].card.due))
        assertEquals(State.Learning to 10L, fresh[Rating.Good].card.state to minutes(fresh[Rating.Good].card.due))
        assertEquals(1, fresh[Rating.Good].card.learning_steps)
        assertEquals(State.Review, fresh[Rating.Easy].card.state)
        assertTrue(fresh[Rating.Easy].card.scheduled_days >= 1)
        // Reviewed again the same day, Hard lowers a learning card's stability and Good keeps it.
        val learning = fresh[Rating.Hard].card
        // Grading the learning card again at its own due time counts as a same-day review.
        val sameDay = scheduler.repeat(learning, learning.due)
        assertTrue(sameDay[Rating.Hard].card.stability < learning.stability)
        assertTrue(sameDay[Rating.Good].card.stability >= learning.stability)

        val reviewed = scheduler.repeat(reviewCard, t0)
        val again = reviewed[Rating.Again].card
        // Again on a review card sends it to Relearning, due in 10 minutes, with one lapse.
        assertEquals(Triple(State.Relearning, 10L, 1), Triple(again.state, minutes(again.due), again.lapses))
        val (hard, good, easy) = listOf(Rating.Hard, Rating.Good, Rating.Easy).map { reviewed[it].card }
        assertEquals(listOf(State.Review, State.Review, State.Review), listOf(hard.state, good.state, easy.state))
        assertEquals(listOf(0, 0, 0), listOf(hard.lapses, good.lapses, easy.lapses))
        // Hard may equal Good but Easy must come strictly later.
        assertTrue(hard.scheduled_days <= good.scheduled_days && good.scheduled_days < easy.scheduled_days)
        // A lapse lowers stability and Good raises it.
        assertTrue(again.stability < reviewCard.stability && good.stability > reviewCard.stability)
    }

    @Test
    fun mistakesPerPageMapToTheirRatingBand() {
        val rubric = GradeRubric(easy = 1.0, good = 3.0, hard = 5.0)
        // Each threshold is inclusive.
        assertEquals(
            listOf(Rating.Easy, Rating.Easy, Rating.Good, Rating.Hard, Rating.Again),
            listOf(0.0, 1.0, 3.0, 5.0, 5.5).map { calculateRating(it, rubric) },
        )
        // With easy and good unset, a figure at or below hard still rates Hard, so unset bands are
        // skipped.
        assertEquals(Rating.Hard, calculateRating(0.5, GradeRubric(easy = null, good = null, hard = 1.0)))
    }

    @Test
    fun bothEnginesScheduleGoodLaterThanAgain() {
        for (useFsrs6 in listOf(false, true)) {
            // The same scheduler settings are built for both the older engine and FSRS-6.
            val engine = buildSrsEngine(useFsrs6, 0.9, 36500, default_w, enableFuzz = false, enableShortTerm = true)
            val good = engine.next(reviewCard, t0, Rating.Good).card
            val again = engine.next(reviewCard, t0, Rating.Again).card
            assertTrue("useFsrs6=$useFsrs6", good.due > again.due)
            assertEquals(State.Review, good.state)
        }
    }
}
