/*
 * Builds the outcome of a single card review in two stages. The constructor prepares the working
 * card and seeds the algorithm. review then picks a subclass hook by the card's prior state, and
 * preview runs all four grades.
 */
package fsrs

import fsrs.strategies.DefaultInitSeedStrategy
import fsrs.strategies.StrategyMode
import fsrs.strategies.TStrategyHandler
import kotlinx.datetime.Instant

/**
 * One review of one card at one time. The card is counted as reviewed at now (reps + 1,
 * last_review = now) before any grade is computed.
 */
abstract class AbstractScheduler(
    card: Card,
    now: Instant,
    protected val algorithm: FSRSAlgorithm,
    protected val strategies: Map<StrategyMode, TStrategyHandler>? = null,
) : IScheduler {
    /**
     * Holds the card as it was before the review: review dispatches on its state, and buildLog
     * reads its last_review and elapsed_days.
     */
    protected val last: Card = TypeConvert.card(card)
    protected val current: Card = TypeConvert.card(card)
    protected val review_time: Instant = now
    protected val elapsed_days: Int
    protected val next: MutableMap<Rating, RecordLogItem> = mutableMapOf()

    val reviewTime: Instant get() = review_time
    val currentReps: Int get() = current.reps
    val currentDifficulty: Double get() = current.difficulty
    val currentStability: Double get() = current.stability

    init {
        val lastReview = current.last_review
        // An interval exists only for a non-New card that has a last review. For example, a last
        // review 3.5 days before now gives 3 (rounded down), while a New card gives 0.
        val interval = if (current.state != State.New && lastReview != null) {
            date_diff(review_time, lastReview, "days")
        } else {
            0
        }
        // This must come after the interval is computed, because the interval reads the previous
        // last_review.
        current.last_review = review_time
        elapsed_days = interval
        current.elapsed_days = interval
        current.reps += 1
        // A SEED handler in strategies replaces the default seed strategy; a missing map, a
        // missing entry or another handler type falls back to the default.
        val seedStrategy = (strategies?.get(StrategyMode.SEED) as? TStrategyHandler.Seed)?.strategy
            ?: DefaultInitSeedStrategy()
        // Runs last, after the card fields change, so the strategy receives this scheduler with
        // them in place.
        algorithm.seed = seedStrategy.generateSeed(this)
    }

    /**
     * The card field of that name as it stands for this review, or null for an unknown name.
     */
    fun getCurrentProperty(name: String): Any? = when (name) {
        "due" -> current.due
        "stability" -> current.stability
        "difficulty" -> current.difficulty
        "elapsed_days" -> current.elapsed_days
        "scheduled_days" -> current.scheduled_days
        "learning_steps" -> current.learning_steps
        "reps" -> current.reps
        "lapses" -> current.lapses
        "state" -> current.state
        "last_review" -> current.last_review
        else -> null
    }

    /**
     * Calls review once per grade, in the order Again, Hard, Good, Easy.
     */
    override fun preview(): RecordLog =
        RecordLog(
            review(Rating.Again),
            review(Rating.Hard),
            review(Rating.Good),
            review(Rating.Easy),
        )

    /**
     * Dispatches on the state before this review; Learning and Relearning share one hook.
     */
    override fun review(grade: Rating): RecordLogItem =
        when (last.state) {
            State.New -> newState(grade)
            State.Learning, State.Relearning -> learningState(grade)
            State.Review -> reviewState(grade)
        }

    protected abstract fun newState(grade: Rating): RecordLogItem

    protected abstract fun learningState(grade: Rating): RecordLogItem

    protected abstract fun reviewState(grade: Rating): RecordLogItem

    /**
     * The log holds the card as it was before this review (due is its last review, if any).
     */
    protected fun buildLog(rating: Rating): ReviewLog =
        ReviewLog(
            rating = rating,
            state = current.state,
            due = last.last_review ?: last.due,
            stability = current.stability,
            difficulty = current.difficulty,
            elapsed_days = elapsed_days,
            last_elapsed_days = last.elapsed_days,
            scheduled_days = current.scheduled_days,
            learning_steps = current.learning_steps,
            review = review_time,
        )
}
