package ai.zenvovo.shared.srs

import fsrs.kit.difficulty
import fsrs.kit.stability
import fsrs.middlewares.learningsteps.learningStep
import fsrs.middlewares.scheduleddays.scheduledDays
import kotlinx.datetime.Instant
import tallelor.chrono.date.dueAt
import tallelor.chrono.date.lastReviewAt
import tallelor.chrono.date.reviewTime
import tallelor.middleware.stats.lapses
import tallelor.middleware.stats.reps
import tallelor.primitives.Rating
import tallelor.primitives.State
import tallelor.scheduler.ScheduleResult
import tallelor.scheduler.SchedulerCore
import tallelor.scheduler.rating
import tallelor.scheduler.state
import tallelor.schema.HasFields
import tallelor.schema.MemoryState
import kotlin.math.floor
import kotlin.math.max

/**
 * Adapts an FSRS [SchedulerCore] to the flat [SrsRecordCard] the page model persists.
 *
 * [knownPages] / [knownPage] select the engine [forPage] returns: a page in
 * [knownPages] gets [knownPage], every other page gets this engine.
 */
class SchedulerEngine<C : Any, S : MemoryState>(
    private val core: SchedulerCore<C, S, Instant>,
    override val shortTermRules: Boolean = false,
    override val withoutDayStep: SrsEngine? = null,
    private val knownPages: Set<Int> = emptySet(),
    // The engine returned by [forPage] for a page in [knownPages]; `null` means
    // [forPage] always returns `this`.
    private val knownPage: SrsEngine? = null,
    // Maps a stored card to the core's memory state.
    private val memoryOf: (SrsRecordCard) -> S,
) : SrsEngine {
    // Whether day gaps are kept fractional instead of floored to whole days.
    private val fractionalDays: Boolean = core.config["fractionalDays"] == true

    /** The engine for [pageId]: [knownPage] when the page is in [knownPages],
     * otherwise this engine. */
    override fun forPage(pageId: Int): SrsEngine {
        // Both settings must be given: with knownPage null the set is ignored, and with an empty
        // set every page gets this engine.
        knownPage?.let { if (pageId in knownPages) return it }
        return this
    }

    // ---------------- rate() ----------------

    override fun next(card: SrsRecordCard, now: Instant, rating: Rating): SrsRecord {
        // toRecord clamps the last review to now, and fromResult measures elapsed days from the
        // card before grading, not from the result.
        val result = core.review(toRecord(card, now), rating, now)
        return fromResult(result, card, now)
    }

    override fun repeat(card: SrsRecordCard, now: Instant): GradeRecords {
        val preview = core.preview(toRecord(card, now), now)
        // grade → preview item, one pass over the preview.
        val previews = preview.associateBy { it.grade }
        fun graded(grade: Rating): SrsRecord {
            // The preview must hold every grade from Again to Easy; getValue throws
            // NoSuchElementException for a missing one.
            val item = previews.getValue(grade)
            // Each preview item is wrapped as a ScheduleResult, so graded records convert exactly
            // as next() results do.
            return fromResult(ScheduleResult(item.card, item.revlog), card, now)
        }
        return GradeRecords(
            again = graded(Rating.Again),
            hard = graded(Rating.Hard),
            good = graded(Rating.Good),
            easy = graded(Rating.Easy),
        )
    }

    // ---------------- forget() ----------------

    // Resets the card through the core's forget; the stored card keeps its last
    // review and the log records a Manual grade against the previous card.
    override fun forget(card: SrsRecordCard, now: Instant): SrsRecord {
        val result = core.forget(toRecord(card, now), now)
        // Arguments follow the same positional order as the log in fromResult. Elapsed is 0.0, and
        // the scheduled-days position holds days from the old due to now: a card due 3 days ago
        // gives 3.0, and a card forgotten before its due gives a negative value. A New card gets
        // 0.0 there.
        val log = SrsRecordLog(
            card.state,
            Rating.Manual,
            card.due,
            card.stability,
            card.difficulty,
            0.0,
            card.elapsedDays,
            if (card.state == State.New) 0.0 else daysBetween(card.due, now),
            ms(now),
            card.learningSteps,
            card.stabilityFast,
        )
        // The new card gets elapsed 0.0, and lastReview is copied back from the old card, so
        // retrievability still counts from the last real grade.
        val after = toStoredCard(result, 0.0).copy(lastReview = card.lastReview)
        return SrsRecord(after, log)
    }

    // ---------------- retrievability ----------------

    /** Forgetting-curve retrievability at [now]: `0.0` for a new or never-reviewed
     * card, otherwise `forgettingCurve(state, max(0, daysBetween(lastReview, now)))`. */
    override fun retrievability(card: SrsRecordCard, now: Instant): Double {
        if (card.state == State.New) return 0.0
        val lastReview = card.lastReview ?: return 0.0
        // A last review later than now would give a negative gap, so it is clamped to 0 before the
        // curve.
        val elapsed = max(0.0, daysBetween(lastReview, now))
        return core.model.forgettingCurve(memoryOf(card), elapsed)
    }

    // ---------------- helpers ----------------

    // Gap in days — fractional, or floored to whole days, per the config.
    private fun daysBetween(fromMs: Long, to: Instant): Double {
        // There are 86,400,000 ms in a day, so a 36-hour gap is 1.5, floored to 1.0 unless
        // fractionalDays is set. A gap of -0.5 floors to -1.0.
        val days = (ms(to) - fromMs) / 86_400_000.0
        return if (fractionalDays) days else floor(days)
    }

    // Days since the card's last review by the core's chrono; 0 for a new or
    // never-reviewed card.
    private fun elapsedDays(card: SrsRecordCard, now: Instant): Double =
        if (card.state == State.New || card.lastReview == null) 0.0
        else max(0.0, core.chrono.difference(instant(card.lastReview!!), now))

    // ---------------- internal: SrsRecordCard -> engine card (toRecord) ----------------

    private fun toRecord(card: SrsRecordCard, now: Instant): Map<String, Any?> {
        // A New card drops every stored field and restarts from core.newCard, using the same
        // "page" literal as CARD_ID.
        return when (card.state) {
            // A new card starts from the core's fresh card, stamped with now and the fixed card id.
            State.New -> core.newCard(mapOf("now" to now, "cardId" to "page"))
            else -> {
                // In base + fields, the memory-state entries override any key of the same name set
                // here.
                val base = linkedMapOf<String, Any?>(
                    "state" to card.state,
                    // The schedule the card sits on.
                    "scheduleStatus" to if (card.state == State.Review) "review" else "learning",
                    "dueAt" to instant(card.due),
                    // The last review is clamped so it never lies after now.
                    "lastReviewAt" to card.lastReview?.let { instant(minOf(it, ms(now))) },
                    "scheduledDays" to card.scheduledDays,
                    "learningStep" to card.learningSteps.toDouble(),
                    "reps" to card.reps.toDouble(),
                    "lapses" to card.lapses.toDouble(),
                    "cardId" to CARD_ID,
                )
                // The memory-state fields come from [memoryOf].
                base + (memoryOf(card) as HasFields).toFields()
            }
        }
    }

    // ---------------- internal: engine result -> (SrsRecordCard, SrsRecordLog) ----------------

    private fun fromResult(result: ScheduleResult, previous: SrsRecordCard, now: Instant): SrsRecord {
        val elapsed = elapsedDays(previous, now)
        val revlog = result.revlog
        val after = toStoredCard(result.card, elapsed)
        val log = SrsRecordLog(
            revlog.state,
            revlog.rating,
            ms(revlog.dueAt),
            revlog.stability,
            revlog.difficulty,
            elapsed,
            // The previous card's elapsed days.
            previous.elapsedDays,
            revlog.scheduledDays,
            ms(revlog.reviewTime),
            // The post-grade learning step, read from the revlog.
            revlog.learningStep.toInt(),
            // The fast-pool stability, read raw from the revlog; null when the
            // revlog holds none.
            (revlog["stabilityFast"] as? Number)?.toDouble(),
        )
        return SrsRecord(after, log)
    }

    // ---------------- internal: engine card struct -> SrsRecordCard ----------------

    private fun toStoredCard(card: Map<String, Any?>, elapsedDays: Double): SrsRecordCard =
        SrsRecordCard(
            state = card.state,
            due = ms(card.dueAt),
            stability = card.stability,
            difficulty = card.difficulty,
            elapsedDays = elapsedDays,
            scheduledDays = card.scheduledDays,
            reps = card.reps.toInt(),
            // lapses is read from the engine-returned card.
            lapses = card.lapses.toInt(),
            lastReview = card.lastReviewAt?.let(::ms),
            // The step count is read from the engine-returned card.
            learningSteps = card.learningStep.toInt(),
            // The fast pool is read from the engine-returned card.
            stabilityFast = (card["stabilityFast"] as? Number)?.toDouble(),
        )

    private companion object {
        /** The fixed card id every engine card is given. */
        @Deprecated(
            message = "Positional single-slot id, not the per-page store key.",
        )
        // This must stay equal to the "page" literal in toRecord's New branch, or new and existing
        // cards get different ids.
        const val CARD_ID: String = "page"
    }
}
