/*
 * Schedules legacy cards with FSRS-4.5. In repeat, the elapsed whole days give each of the four
 * grades a new stability and difficulty. Each stability becomes a day interval, fuzzed when
 * enabled, and the intervals are forced into grade order. Each grade then gets either a minute
 * step or its day interval, packed as a LegacyCard plus a ReviewLog of the values from before the
 * review. next picks one grade from that preview, forget resets a card, and get_retrievability
 * reads the same curve. The only state is params, read through w, and intervalModifier, which is
 * computed once.
 */
package fsrslegacy

import evlezo.clamp
import evlezo.jsRound
import evlezo.jsToFixed
import evlezo.legacy.alea
import evlezo.roundTo
import fsrs.get_fuzz_range
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlin.math.exp
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

// FSRS-4.5 forgetting curve: R = (1 + FACTOR * t / S) ^ DECAY, which is 0.9 at t = S.
private const val DECAY = -0.5
private const val FACTOR = 19.0 / 81.0
/**
 * Bounds for the stability that the two update functions return; initStability only floors at 0.1.
 */
private const val S_MIN = 0.01
private const val S_MAX = 36500.0

private data class LegacyCard(
    override val due: Instant,
    override val stability: Double,
    override val difficulty: Double,
    override val elapsed_days: Double,
    override val scheduled_days: Double,
    override val reps: Int,
    override val lapses: Int,
    override val state: State,
    override val last_review: Instant?,
) : Card

/**
 * The FSRS-4.5 scheduler (17 weights). With enable_short_term, new and lapsed cards go through
 * minute steps (Again 1 min, Hard 5 min, Good 10 min for new cards; Again 5 min, Hard 10 min in
 * learning and after a lapse); without it every grade gets a whole-day interval.
 */
class FSRS(private val params: FSRSParameters) {
    /**
     * Read from params on each access. Indices up to 16 are used, which generatorParameters
     * guarantees for parameters built through it.
     */
    private val w: List<Double> get() = params.w

    /**
     * Days per unit of stability at which the curve falls to request_retention, found by solving
     * the curve for t / S. At 0.9, 0.9^-2 - 1 = 0.2345679, and dividing by 19/81 gives 1.0, so the
     * interval equals the stability.
     */
    private val intervalModifier: Double =
        roundTo((params.request_retention.pow(1 / DECAY) - 1) / FACTOR, 8)

    private fun forgettingCurve(elapsedDays: Double, stability: Double): Double =
        roundTo((1 + FACTOR * elapsedDays / stability).pow(DECAY), 8)

    /**
     * Again, Hard, Good and Easy (values 1 to 4) read w0 to w3; repeat never passes Manual.
     */
    private fun initStability(g: Rating): Double = max(w[g.value - 1], 0.1)

    /**
     * Good gets w4, and each step away from Good moves it by w5. With w4 = 5 and w5 = 1, Again
     * gets 7, Hard 6, Good 5 and Easy 4, before clamping to 1..10.
     */
    private fun initDifficulty(g: Rating): Double = clamp(roundTo(w[4] - (g.value - 3) * w[5], 8), 1.0, 10.0)

    private fun nextDifficulty(d: Double, g: Rating): Double {
        // Again adds 2 * w6, Hard adds w6, Good leaves d unchanged and Easy subtracts w6. With d =
        // 5, w6 = 1, w7 = 0.1 and w4 = 5, Again gives nextD 7 and a result of 0.5 + 6.3 = 6.8.
        val nextD = d - w[6] * (g.value - 3)
        // Mean reversion toward the initial difficulty of Good (w4).
        return clamp(roundTo(w[7] * w[4] + (1 - w[7]) * nextD, 8), 1.0, 10.0)
    }

    /**
     * Growth shrinks as difficulty rises, since (11 - d) is 1 at d = 10. At r = 1 the term exp(0)
     * - 1 is 0, so a review right after the last one leaves s unchanged.
     */
    private fun nextRecallStability(d: Double, s: Double, r: Double, g: Rating): Double {
        val hardPenalty = if (g == Rating.Hard) w[15] else 1.0
        val easyBonus = if (g == Rating.Easy) w[16] else 1.0
        return roundTo(
            clamp(s * (1 + exp(w[8]) * (11 - d) * s.pow(-w[9]) * (exp((1 - r) * w[10]) - 1) * hardPenalty * easyBonus), S_MIN, S_MAX),
            8,
        )
    }

    /**
     * The min with s keeps stability after a lapse from exceeding the stability before it.
     */
    private fun nextForgetStability(d: Double, s: Double, r: Double): Double =
        roundTo(
            clamp(min(w[11] * d.pow(-w[12]) * ((s + 1).pow(w[13]) - 1) * exp((1 - r) * w[14]), s), S_MIN, S_MAX),
            8,
        )

    private fun nextInterval(s: Double, elapsedDays: Double, seed: String): Int {
        val interval = min(max(1.0, jsRound(s * intervalModifier)), params.maximum_interval.toDouble())
        if (!params.enable_fuzz || interval < 2.5) return interval.toInt()
        val range = get_fuzz_range(interval, elapsedDays.toInt(), params.maximum_interval)
        // Picks a whole number of days in min_ivl..max_ivl. With 8 and 12, the scaled draw lies in
        // [8, 13) and floors to 8..12.
        return floor(alea(seed)() * (range.max_ivl - range.min_ivl + 1) + range.min_ivl).toInt()
    }

    /**
     * The outcome of each grade for the card reviewed at now.
     */
    fun repeat(card: Card, now: Instant): IPreview {
        // Whole days since the last review, floored, so 36 hours counts as 1. New cards and cards
        // never reviewed count 0.
        val elapsed = if (card.state != State.New && card.last_review != null) {
            floor((now.toEpochMilliseconds() - card.last_review!!.toEpochMilliseconds()) / 86_400_000.0)
        } else {
            0.0
        }
        val reps = card.reps + 1
        val grades = listOf(Rating.Again, Rating.Hard, Rating.Good, Rating.Easy)
        // Memory state after each grade.
        val memory = grades.associateWith { g ->
            if (card.state == State.New) {
                initStability(g) to initDifficulty(g)
            } else {
                val r = forgettingCurve(elapsed, card.stability)
                val s = if (g == Rating.Again) {
                    nextForgetStability(card.difficulty, card.stability, r)
                } else {
                    nextRecallStability(card.difficulty, card.stability, r, g)
                }
                s to nextDifficulty(card.difficulty, g)
            }
        }
        // The same seed feeds the fuzz of all four grades.
        val seed = "${now.toEpochMilliseconds()}_${reps}_${card.difficulty * card.stability}"
        val days = grades.associateWith { nextInterval(memory.getValue(it).first, elapsed, seed) }.toMutableMap()
        // Keep Hard <= Good < Easy (and Again < Hard when Again is in days too).
        if (!params.enable_short_term) {
            // Without short-term steps, every grade lands on days. Again is capped at Hard, then
            // Hard is pushed past Again: Again 3 and Hard 2 become Again 2 and Hard 3, after which
            // a Good of 2 becomes 4 and Easy becomes at least 5.
            days[Rating.Again] = min(days.getValue(Rating.Again), days.getValue(Rating.Hard))
            days[Rating.Hard] = max(days.getValue(Rating.Hard), days.getValue(Rating.Again) + 1)
        } else {
            // Hard is capped at Good, so the Good line below always leaves Good above Hard: Hard 5
            // and Good 5 become Good 6, and Easy becomes at least 7.
            days[Rating.Hard] = min(days.getValue(Rating.Hard), days.getValue(Rating.Good))
        }
        days[Rating.Good] = max(days.getValue(Rating.Good), days.getValue(Rating.Hard) + 1)
        days[Rating.Easy] = max(days.getValue(Rating.Easy), days.getValue(Rating.Good) + 1)

        return IPreview(grades.associateWith { g ->
            // Minutes of a short-term step, or null for a day interval.
            val stepMinutes = if (!params.enable_short_term) {
                null
            } else {
                // Grades missing here fall back to their day interval: Easy for a new card, Good
                // and Easy in learning, and all but Again in review.
                when (card.state) {
                    State.New -> mapOf(Rating.Again to 1, Rating.Hard to 5, Rating.Good to 10)[g]
                    State.Learning, State.Relearning -> mapOf(Rating.Again to 5, Rating.Hard to 10)[g]
                    State.Review -> if (g == Rating.Again) 5 else null
                }
            }
            // A day interval always goes to Review. A minute step goes to Relearning from Review
            // and to Learning from New; Learning and Relearning stay as they are.
            val nextState = when {
                stepMinutes == null -> State.Review
                card.state == State.Review -> State.Relearning
                card.state == State.New -> State.Learning
                else -> card.state
            }
            val scheduledDays = if (stepMinutes == null) days.getValue(g) else 0
            val due = Instant.fromEpochMilliseconds(
                now.toEpochMilliseconds() +
                    if (stepMinutes == null) scheduledDays * 86_400_000L else stepMinutes * 60_000L,
            )
            val (stability, difficulty) = memory.getValue(g)
            // Again on a Review card counts as a lapse whether or not short-term steps are on.
            val lapse = card.state == State.Review && g == Rating.Again
            RecordLogItem(
                LegacyCard(
                    due = due,
                    stability = stability,
                    difficulty = difficulty,
                    elapsed_days = elapsed,
                    scheduled_days = scheduledDays.toDouble(),
                    reps = reps,
                    lapses = card.lapses + if (lapse) 1 else 0,
                    state = nextState,
                    last_review = now,
                ),
                ReviewLog(
                    rating = g,
                    state = card.state,
                    due = card.last_review ?: card.due,
                    stability = card.stability,
                    difficulty = card.difficulty,
                    elapsed_days = elapsed,
                    last_elapsed_days = card.elapsed_days,
                    scheduled_days = card.scheduled_days,
                    review = now,
                ),
            )
        })
    }

    fun next(card: Card, now: Instant, rating: Rating): RecordLogItem {
        // Manual fails here with IllegalArgumentException. The other four grades always have an
        // entry in the preview.
        require(rating != Rating.Manual) { "Cannot review a manual rating" }
        return repeat(card, now).getValue(rating)
    }

    /**
     * Resets the card to New, due now; reps and lapses are kept.
     */
    fun forget(card: Card, now: Instant): RecordLogItem {
        // Whole days from the card's due to now, negative when forgotten before due; 0 for a New
        // card.
        val scheduledDays = if (card.state == State.New) {
            0.0
        } else {
            floor((now.toEpochMilliseconds() - card.due.toEpochMilliseconds()) / 86_400_000.0)
        }
        // Stability, difficulty and day counts go to zero and due goes to now, while last_review
        // is carried over.
        return RecordLogItem(
            LegacyCard(now, 0.0, 0.0, 0.0, 0.0, card.reps, card.lapses, State.New, card.last_review),
            ReviewLog(
                Rating.Manual, card.state, card.due, card.stability, card.difficulty,
                0.0, card.elapsed_days, scheduledDays, now,
            ),
        )
    }

    /**
     * Retrievability at now (0 for a New card): a Double, or a percentage string when format.
     */
    fun get_retrievability(card: Card, now: Instant? = null, format: Boolean = true): Any {
        val at = now ?: Clock.System.now()
        val lastReview = card.last_review
        val r = if (card.state != State.New && lastReview != null) {
            // Clamped at 0 days, so a now earlier than the last review reads as full
            // retrievability.
            val t = max(floor((at.toEpochMilliseconds() - lastReview.toEpochMilliseconds()) / 86_400_000.0), 0.0)
            forgettingCurve(t, card.stability)
        } else {
            0.0
        }
        // With format, 0.9 becomes "90.00%".
        return if (format) "${jsToFixed(r * 100, 2)}%" else r
    }
}
