/*
 * Base for legacy schedulers that turn one review of a card at an instant into a RecordLogItem per
 * rating. The constructor converts the card through TypeConvert into last, the pre-review view,
 * and current, the working card. initState then stamps current and derives elapsed days and a
 * seed. review dispatches on last's state to the subclass's newState, learningState or
 * reviewState. buildLog reads current, so it records whatever a subclass wrote there before
 * calling it.
 */
package evlezo.legacy

import kotlinx.datetime.Instant
import tallelor.model.ModelCore
import tallelor.primitives.Rating
import tallelor.primitives.State
import evlezo.FSRSValidationError
import evlezo.jsNumberToString
import evlezo.kit.FSRSState
import evlezo.legacy.strategies.StrategyMode
import evlezo.legacy.strategies.TStrategyHandler
import evlezo.models.fsrs6.FSRS6Config

abstract class AbstractScheduler(
    card: Card,
    now: Instant,
    protected val model: ModelCore<FSRS6Config, FSRSState>,
    protected val parameters: FSRSParameters,
    protected val strategies: Map<StrategyMode, TStrategyHandler>? = null
) : IScheduler {
    protected val last: Card
    protected val current: Card
    protected val review_time: Instant
    protected val next: MutableMap<Rating, RecordLogItem> = mutableMapOf()
    protected var _seed: String? = null
    protected var elapsed_days: Int = 0

    init {
        this.last = TypeConvert.card(card)
        this.current = TypeConvert.card(card)
        this.review_time = TypeConvert.time(now)
        this.initState()
    }

    /**
     * Runs once from init. Elapsed days come from the old last_review before it is overwritten.
     * The seed uses the incremented reps and the difficulty and stability as they stood before any
     * subclass update.
     */
    private fun initState() {
        val last = current.state
        val last_review = current.last_review

        // New cards, and cards with no last review, count as zero elapsed days.
        val elapsed_days: Int =
            if (last != State.New && last_review != null) {
            dateDiffInDays(last_review, review_time)
        } else {
            0
        }
        current.last_review = review_time
        this.elapsed_days = elapsed_days
        current.reps++

        fun toEpochString(instant: Instant): String {
            val millis = instant.toEpochMilliseconds()
            return millis.toString()
        }

        // The seed has the form millis_reps_product. For example, a review at epoch millisecond
        // 1000 on a card reaching its third rep joins 1000, 3 and the formatted difficulty times
        // stability with underscores.
        this._seed =
            toEpochString(review_time) + "_" + current.reps + "_" + jsNumberToString(current.difficulty * current.stability)
    }

    /**
     * Calls review once per rating, in the order Again, Hard, Good, Easy.
     */
    override fun preview(): RecordLog {
        return RecordLog(
            again = review(Rating.Again),
            hard = review(Rating.Hard),
            good = review(Rating.Good),
            easy = review(Rating.Easy)
        )
    }

    override fun review(state: Rating): RecordLogItem {
        val last = last.state
        checkGrade(state)

        // The branch uses last's state, not current's. The when covers every State value, so a new
        // state needs a new branch here.
        return when (last) {
            State.New -> {
                newState(state)
            }
            State.Learning, State.Relearning -> {
                learningState(state)
            }
            State.Review -> {
                reviewState(state)
            }
        }
    }

    protected abstract fun newState(grade: Rating): RecordLogItem

    protected abstract fun learningState(grade: Rating): RecordLogItem

    protected abstract fun reviewState(grade: Rating): RecordLogItem

    /**
     * Accepts only rating values 1 to 4 and throws FSRSValidationError for anything else.
     */
    protected fun checkGrade(grade: Rating) {
        if (grade.value < 1 || grade.value > 4) {
            throw FSRSValidationError("Invalid grade \"${grade.value}\",expected 1-4")
        }
    }

    protected fun buildLog(rating: Rating): ReviewLog {
        return ReviewLog(
            rating = rating,
            state = current.state,
            due = last.last_review ?: last.due,
            stability = current.stability,
            difficulty = current.difficulty,
            scheduled_days = current.scheduled_days,
            learning_steps = current.learning_steps,
            review = this.review_time,
        )
    }
}
