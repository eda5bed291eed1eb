/*
 * Schedules spaced-repetition reviews for cards through a single Engine value that bundles
 * normalized parameters, an FSRS-6 model and a default scheduler strategy. Whenever parameters
 * change, that value is swapped out as a whole. Normalization clips the weights and attaches an
 * interceptor, so later edits to "w" or "enable_short_term" on the parameters object rebuild the
 * engine as well. Preview and review calls read the engine and the strategy map into locals, build
 * a fresh scheduler for the given card and time, and delegate to it. Rollback, forget and
 * retrievability work directly on cards and logs, while reschedule replays a history through
 * Reschedule.
 */
package evlezo.legacy

import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

import tallelor.model.ModelCore
import tallelor.model.ModelCreateContext
import tallelor.primitives.Rating
import tallelor.primitives.State

import evlezo.FSRSValidationError
import evlezo.kit.FSRSState
import evlezo.legacy.strategies.StrategyMode
import evlezo.legacy.strategies.TSchedulerStrategy
import evlezo.legacy.strategies.TStrategyHandler
import evlezo.models.fsrs6.FSRS6Config
import evlezo.models.fsrs6.FSRS6Model
import evlezo.models.fsrs6.clipFSRS6Parameters
import evlezo.models.fsrs6.migrateFSRS6Parameters

open class FSRS(
    parameters: FSRSParameters = FSRSParameters(),
) {
    /**
     * Keyed by mode, so there is at most one handler per mode; the map is replaced by a new one
     * rather than changed in place, so a reader holding the old map never sees a partial update.
     */
    @Volatile
    internal var strategyHandler: Map<StrategyMode, TStrategyHandler> = emptyMap()
        private set

    /**
     * Volatile so that a swap made by the setter or the interceptor is visible to other threads.
     */
    @Volatile
    private var engine: Engine = buildEngine(parameters)

    val model: ModelCore<FSRS6Config, FSRSState>
        get() = engine.model

    var parameters: FSRSParameters
        get() = engine.parameters
        set(value) {
            // Assigning parameters replaces the whole engine, so the new object is normalized
            // again and gets its own interceptor.
            engine = buildEngine(value)
        }

    private fun buildEngine(parameters: FSRSParameters): Engine {
        val normalized = prepare_parameters(parameters)
        // The interceptor is attached only after clipping, so the weight assignment inside
        // prepare_parameters never runs it; that matters because the interceptor reads engine,
        // which is not yet set during construction.
        normalized.interceptor = params_handler_proxy()
        return Engine(
            parameters = normalized,
            model = buildModel(normalized.w, normalized.enable_short_term, normalized.relearning_steps.size),
            scheduler = schedulerFor(normalized.enable_short_term),
        )
    }

    private fun schedulerFor(enableShortTerm: Boolean): TSchedulerStrategy {
        return if (enableShortTerm) basicSchedulerStrategy else longTermSchedulerStrategy
    }

    private fun prepare_parameters(parameters: FSRSParameters): FSRSParameters {
        val generatorParameters = generatorParameters(parameters)
        // The clip bounds depend on the relearning-step count and the short-term flag, so those
        // must already be final on the generated parameters.
        generatorParameters.w = clipFSRS6Parameters(
            generatorParameters.w.toList(),
            generatorParameters.relearning_steps.size,
            generatorParameters.enable_short_term,
        )
        return generatorParameters
    }

    private fun buildModel(
        weights: List<Double>,
        enableShortTerm: Boolean,
        numRelearningSteps: Int,
    ): ModelCore<FSRS6Config, FSRSState> =
        FSRS6Model.create(
            ModelCreateContext(
                config = FSRS6Config(
                    weights = weights,
                    enableShortTerm = enableShortTerm,
                    numRelearningSteps = numRelearningSteps,
                ),
                false,
                false,
                false,
                true,
            ),
        )

    // Rebuilds the engine whenever the weights or the short-term flag are changed on the parameters.
    internal open fun params_handler_proxy(): ParametersInterceptor {
        // Receives the property name and the assigned value, and returns the value that is
        // actually kept.
        return ParametersInterceptor { prop, value ->
            val current = engine.parameters
            // Assigned weights are migrated and then clipped against the current relearning-step
            // count and short-term flag, so the stored list can differ from the one assigned.
            val finalValue = if (prop == "w") {
                clipFSRS6Parameters(
                    migrateFSRS6Parameters(value as List<Double>),
                    current.relearning_steps.size,
                    current.enable_short_term,
                )
            } else {
                value
            }

            // Only these two properties rebuild the model and scheduler; any other property passes
            // through unchanged and leaves the engine as it is.
            if (prop == "enable_short_term" || prop == "w") {
                val nextWeights = if (prop == "w") finalValue as List<Double> else current.w
                val nextEnableShortTerm =
                    if (prop == "enable_short_term") value == true else current.enable_short_term
                // The same parameters instance is kept rather than normalized again, so this
                // interceptor stays attached to it.
                engine = Engine(
                    parameters = current,
                    model = buildModel(nextWeights, nextEnableShortTerm, current.relearning_steps.size),
                    scheduler = schedulerFor(nextEnableShortTerm),
                )
            }

            finalValue
        }
    }

    fun useStrategy(handler: TStrategyHandler): FSRS {
        // Registering a handler for a mode that is already present replaces the earlier one.
        strategyHandler = strategyHandler + (handler.mode to handler)
        return this
    }

    fun clearStrategy(mode: StrategyMode? = null): FSRS {
        // With no mode given, every registered handler is removed.
        strategyHandler = if (mode != null) strategyHandler - mode else emptyMap()
        return this
    }

    private fun getScheduler(card: Card, now: Instant): IScheduler {
        // Taking local copies ensures the model, parameters and handlers all come from one
        // consistent snapshot, even if another thread swaps the engine meanwhile.
        val currentEngine = engine
        val normalizedHandlers = strategyHandler
        // A handler registered under SCHEDULER overrides the engine default, but only if it is the
        // Scheduler subtype; otherwise the engine's scheduler is used.
        val scheduler = (normalizedHandlers[StrategyMode.SCHEDULER] as? TStrategyHandler.Scheduler)?.strategy
            ?: currentEngine.scheduler

        return scheduler.create(
            card = card,
            now = now,
            model = currentEngine.model,
            parameters = currentEngine.parameters,
            strategy_handler = normalizedHandlers,
        )
    }

    @Throws(FSRSValidationError::class)
    fun repeat(card: Card, now: Instant): RecordLog {
        return getScheduler(card, now).preview()
    }

    @Throws(FSRSValidationError::class)
    fun next(card: Card, now: Instant, grade: Rating): RecordLogItem {
        val scheduler = getScheduler(card, now)
        val rating = TypeConvert.rating(grade)
        // Manual ratings are reserved for forget and reschedule records, so review rejects them;
        // this check runs after the scheduler is built.
        if (rating == Rating.Manual) {
            throw FSRSValidationError("Cannot review a manual rating")
        }
        return scheduler.review(rating)
    }

    @Throws(FSRSValidationError::class)
    fun retrievability(card: Card, now: Instant? = null): Double {
        val normalizedCard = TypeConvert.card(card)
        val normalizedNow = now ?: Clock.System.now()
        // New cards report zero retrievability at any time; for other cards, elapsed days are
        // clamped so that a now earlier than last_review counts as 0 rather than a negative value.
        val elapsedDays = if (normalizedCard.state == State.New) {
            0
        } else {
            maxOf(date_diff(normalizedNow, normalizedCard.last_review, "days"), 0)
        }
        return if (normalizedCard.state == State.New) {
            0.0
        } else {
            engine.model.forgettingCurve(memoryState(normalizedCard), elapsedDays)
        }
    }

    @Throws(FSRSValidationError::class)
    fun rollback(card: Card, log: ReviewLog): Card {
        val normalizedCard = TypeConvert.card(card)
        val normalizedLog = TypeConvert.review_log(log)
        if (normalizedLog.rating == Rating.Manual) {
            throw FSRSValidationError("Cannot rollback a manual rating")
        }

        val due: Instant
        val lastReview: Instant?
        val lapses: Int
        // Rebuilds the card from the state captured in the log, which holds the values from before
        // the undone review.
        when (normalizedLog.state) {
            State.New -> {
                // Undoing the first review of a new card restores the log's due and clears
                // last_review and lapses.
                due = normalizedLog.due
                lastReview = null
                lapses = 0
            }

            State.Learning, State.Relearning, State.Review -> {
                // Otherwise the log's review time becomes due and the log's due becomes
                // last_review.
                due = normalizedLog.review
                lastReview = normalizedLog.due
                // A lapse is removed only for Again on a Review card: with 2 lapses, undoing Again
                // from Review gives 1, while undoing Again from Learning leaves 2.
                lapses =
                    normalizedCard.lapses -
                        if (normalizedLog.rating == Rating.Again && normalizedLog.state == State.Review) 1 else 0
            }
        }

        return normalizedCard.copy(
            due = due,
            stability = normalizedLog.stability,
            difficulty = normalizedLog.difficulty,
            scheduled_days = normalizedLog.scheduled_days,
            learning_steps = normalizedLog.learning_steps,
            reps = maxOf(0, normalizedCard.reps - 1),
            lapses = maxOf(0, lapses),
            state = normalizedLog.state,
            last_review = lastReview,
        )
    }

    @Throws(FSRSValidationError::class)
    fun forget(
        card: Card,
        now: Instant,
        reset_count: Boolean = false,
    ): RecordLogItem {
        val normalizedCard = TypeConvert.card(card)
        val normalizedNow = TypeConvert.time(now)
        // Elapsed days are measured from due, not last_review, and are not clamped, so a now
        // before due yields a negative count.
        val elapsedDays = if (normalizedCard.state == State.New) 0 else date_diff(normalizedNow, normalizedCard.due, "days")
        // The manual log records the card as it was before forgetting, so rollback can restore it.
        val lastLog = ReviewLog(
            rating = Rating.Manual,
            state = normalizedCard.state,
            due = normalizedCard.due,
            stability = normalizedCard.stability,
            difficulty = normalizedCard.difficulty,
            scheduled_days = elapsedDays,
            learning_steps = normalizedCard.learning_steps,
            review = normalizedNow,
        )
        // Resets the card to New with no memory state and due now; last_review is kept, and reps
        // and lapses are zeroed only when reset_count is set.
        val forgottenCard = normalizedCard.copy(
            due = normalizedNow,
            stability = 0.0,
            difficulty = 0.0,
            scheduled_days = 0,
            learning_steps = 0,
            reps = if (reset_count) 0 else normalizedCard.reps,
            lapses = if (reset_count) 0 else normalizedCard.lapses,
            state = State.New,
            last_review = normalizedCard.last_review,
        )
        return RecordLogItem(forgottenCard, lastLog)
    }

    @Throws(FSRSValidationError::class)
    fun reschedule(
        current_card: Card,
        reviews: List<FSRSHistory> = emptyList(),
        options: RescheduleOptions = RescheduleOptions(),
    ): IReschedule {
        val reviewsOrderBy = options.reviewsOrderBy
        val skipManual = options.skipManual
        val updateMemoryState = options.update_memory_state
        val normalizedNow = options.now ?: Clock.System.now()

        var normalizedReviews = reviews
        // Reviews are sorted only when a comparator is supplied; otherwise the given order is
        // replayed.
        if (reviewsOrderBy != null) {
            normalizedReviews = reviews.sortedWith(reviewsOrderBy)
        }
        if (skipManual) {
            // Manual entries are filtered after sorting, so they do not affect the order of the
            // rest.
            normalizedReviews = normalizedReviews.filter { it.rating != Rating.Manual }
        }

        val reschedule = Reschedule(this)
        // The replay starts from first_card if one is given, or else from a freshly created empty
        // card.
        val states = reschedule.reschedule(
            options.first_card ?: createEmptyCard(),
            normalizedReviews,
        )
        val itemsLength = states.size
        // The manual record compares the current card with the last replayed state, or with null
        // when no reviews remain after filtering.
        val manualItem = reschedule.calculateManualRecord(
            TypeConvert.card(current_card),
            normalizedNow,
            if (itemsLength > 0) states[itemsLength - 1] else null,
            updateMemoryState,
        )

        return IReschedule(states, manualItem)
    }
}
