package fsrs

import fsrs.impl.BasicScheduler
import fsrs.impl.LongTermScheduler
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlin.math.max

/**
 * The FSRS-6 scheduler: short-term (learning steps) with enable_short_term, else whole days only.
 */
class FSRS(params: FSRSParameters) : FSRSAlgorithm(params) {

    init {
        fsrsLog { "FSRS: $params" }
    }

    private fun scheduler(card: Card, now: Instant): AbstractScheduler =
        if (parameters.enable_short_term) {
            BasicScheduler(card, now, this)
        } else {
            LongTermScheduler(card, now, this)
        }

    /**
     * The outcome of each grade, card and now unchanged.
     */
    fun repeat(card: Card, now: Instant): RecordLog = scheduler(card, now).preview()

    @Throws(FSRSValidationError::class)
    fun next(card: Card, now: Instant, grade: Rating): RecordLogItem {
        if (grade == Rating.Manual) throw FSRSValidationError("Cannot review a manual rating")
        return scheduler(card, now).review(grade)
    }

    /**
     * Retrievability at now (0 for a New card): a Double, or a percentage string when format.
     */
    fun get_retrievability(card: Card, now: Instant? = null, format: Boolean = true): Any {
        val at = now ?: Clock.System.now()
        val r = if (card.state != State.New) {
            val lastReview = card.last_review ?: throw FSRSValidationError("Invalid date")
            val t = max(date_diff(at, lastReview, "days"), 0)
            forgetting_curve(t, evlezo.roundTo(card.stability, 8))
        } else {
            0.0
        }
        return if (format) "${evlezo.jsToFixed(r * 100, 2)}%" else r
    }

    /**
     * Resets the card to New, due now; reps and lapses are kept.
     */
    fun forget(card: Card, now: Instant): RecordLogItem {
        val scheduledDays = if (card.state == State.New) 0 else date_diff(now, card.due, "days")
        val log = ReviewLog(
            rating = Rating.Manual,
            state = card.state,
            due = card.due,
            stability = card.stability,
            difficulty = card.difficulty,
            elapsed_days = 0,
            last_elapsed_days = card.elapsed_days,
            scheduled_days = scheduledDays,
            learning_steps = card.learning_steps,
            review = now,
        )
        val forgotten = card.copy(
            due = now,
            stability = 0.0,
            difficulty = 0.0,
            elapsed_days = 0,
            scheduled_days = 0,
            learning_steps = 0,
            state = State.New,
        )
        return RecordLogItem(forgotten, log)
    }
}

/**
 * Builds an [FSRS] scheduler; every setting not given keeps its default.
 */
fun fsrs(
    targetRetentionDesired: Double = 0.9,
    maximumIntervalDays: Int = 36500,
    params: List<Double> = default_w,
    enableFuzz: Boolean = false,
    enableShortTerm: Boolean = true,
): FSRS =
    FSRS(
        FSRSParameters(
            request_retention = targetRetentionDesired,
            maximum_interval = maximumIntervalDays,
            w = params,
            enable_fuzz = enableFuzz,
            enable_short_term = enableShortTerm,
        ),
    )
