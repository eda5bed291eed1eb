/*
 * Schedules spaced-repetition reviews by combining a memory model, a time source ("chrono") and a
 * list of middlewares. Each review-style call parses its inputs and builds a PreparedReview
 * holding the parsed card, normalized time, elapsed days, retrievability and a caching candidate.
 * It then runs the middleware chain, whose terminal step computes the next memory state and
 * interval. Finally it writes card and revlog fields and chrono defaults, and parses the result.
 * Rollback uses the same pattern with its own handler chain. It rebuilds a card from the fields a
 * review stored in the revlog.
 */
package tallelor.scheduler

import java.util.ArrayList
import kotlin.Pair
import kotlin.collections.flatMapIndexed
import tallelor.chrono.Chrono
import tallelor.chrono.ChronoCardDefaultCtx
import tallelor.chrono.ChronoCore
import tallelor.chrono.ChronoNormalizeInput
import tallelor.chrono.ChronoNormalizedTime
import tallelor.chrono.ChronoRevlogDefaultCtx
import tallelor.middleware.Middleware
import tallelor.middleware.MiddlewareDefaultValueContext
import tallelor.middleware.NextIntervalInput
import tallelor.middleware.NextIntervalMiddlewareContext
import tallelor.middleware.ReviewCandidateContext
import tallelor.middleware.ReviewInput
import tallelor.middleware.ReviewMiddlewareContext
import tallelor.middleware.ReviewResultDraft
import tallelor.middleware.RollbackInput
import tallelor.middleware.RollbackMiddlewareContext
import tallelor.middleware.RollbackResultDraft
import tallelor.model.Model
import tallelor.model.ModelCore
import tallelor.model.ModelCreateContext
import tallelor.model.ModelStepInput
import tallelor.primitives.Rating
import tallelor.primitives.State
import tallelor.primitives.gradeSchema
import tallelor.primitives.grades
import tallelor.schema.LazyIterable
import tallelor.schema.MemoryState
import tallelor.schema.assignEnumerableDataFields
import tallelor.schema.createLazyIterable
import tallelor.schema.desiredRetentionSchema
import tallelor.schema.elapsedDaysSchema
import tallelor.schema.getAttachedValue
import tallelor.schema.parse
import tallelor.schema.runMiddlewares
import tallelor.schema.scheduledDaysSchema

/**
 * The model and chrono parameters are factories. The init block replaces them with instances built
 * from the parsed config, and methods reach those instances through the overridden properties.
 */
class BaseScheduler<C, S : MemoryState, Time : Any>(
    model: Model<C, S>,
    chrono: Chrono<Time>,
    private val schema: SchedulerSchema,
    private val defaultValue: SchedulerDefaultValue<Time>,
    middlewares: List<Middleware>,
    config: Map<String, Any?>,
) : SchedulerCore<C, S, Time> {
    override val config: Map<String, Any?>
    override val model: ModelCore<C, S>
    override val chrono: ChronoCore<Time>
    /**
     * This initializer runs before init and sees the constructor parameters, so definition holds
     * the uncreated model and chrono. Schema, normalize and default-value lookups go through
     * definition, while stepping, forgetting curves, differences and now() use the created
     * instances.
     */
    override val definition: SchedulerDefinition<C, S, Time> = SchedulerDefinition(model, chrono)

    /**
     * Each handler list below is index-aligned with the middlewares list. An entry is null when a
     * middleware has no handler set or no handler of that kind.
     */
    private val nextIntervalHandlers: List<((NextIntervalMiddlewareContext, () -> Unit) -> Unit)?>
    private val reviewHandlers: List<((ReviewMiddlewareContext, () -> Unit) -> Unit)?>
    /**
     * This list holds two entries per middleware, so it is twice as long as the others.
     */
    private val reviewIntervalHandlers: List<((ReviewMiddlewareContext, () -> Unit) -> Unit)?>
    private val rollbackHandlers: List<((RollbackMiddlewareContext, () -> Unit) -> Unit)?>

    init {
        // The config is parsed before anything else because both the model and the chrono are
        // created from the parsed result.
        val parsedConfig = schema.config.parse(config)
        this.config = parsedConfig
        // The model receives only the part of the parsed config attached under
        // parsedModelConfigSymbol. It is asked for a forgetting curve because reviews compute
        // retrievability.
        this.model = model.create(
            ModelCreateContext(
                config = parsedConfig.getAttachedValue(parsedModelConfigSymbol),
                needForgettingCurve = true,
            ),
        )
        this.chrono = chrono.create(this.config)

        val middlewareHandlers = middlewares.map { it.handlers }
        nextIntervalHandlers = middlewareHandlers.map { it?.nextInterval }
        reviewHandlers = middlewareHandlers.map { it?.review }
        // Each review handler is followed by the same middleware's next-interval handler.
        reviewIntervalHandlers = reviewHandlers.flatMapIndexed { index, reviewHandler ->
            listOf(
                reviewHandler,
                nextIntervalHandlers[index]?.let { nextIntervalHandler ->
                    { ctx: ReviewMiddlewareContext, next: () -> Unit -> nextIntervalHandler(ctx, next) }
                },
            )
        }
        rollbackHandlers = middlewareHandlers.map { it?.rollback }
    }

    /**
     * The parsed init input splits into card options and a now value. A null now falls back to the
     * chrono clock in parseNow.
     */
    private fun createNewCard(options: Map<String, Any?>): Map<String, Any?> {
        val (cardOptions, nowInput) = schema.cardInitInput.parse(options)
        return defaultValue.newCard(
            MiddlewareDefaultValueContext.NewCard(
                config = config,
                options = cardOptions,
            ),
            parseNow(nowInput),
        )
    }

    override fun newCard(options: Map<String, Any?>): Map<String, Any?> = createNewCard(options)

    /**
     * Replays a review history in order, feeding each result card into the next review. For three
     * records it returns three results, and the third card reflects all three ratings. An empty
     * history returns immediately and never creates a card.
     */
    override fun forward(input: SchedulerForwardInput<Time>): List<ScheduleResult> {
        if (input.history.isEmpty()) return emptyList()
        val results = ArrayList<ScheduleResult>(input.history.size)
        // Without an initial card, a new card is created at the first record's review time so the
        // first elapsed-days calculation starts from that moment.
        var card: Map<String, Any?> = schema.card.parse(
            input.initialCard ?: createNewCard(
                mapOf(
                    "now" to input.history[0].reviewTime,
                ),
            ),
        )
        for (record in input.history) {
            // prepareParsedReview is called directly because the card is already parsed, either
            // here or by ScheduleResult parsing.
            val result = runReview(
                prepared = prepareParsedReview(card, record.reviewTime),
                grade = record.rating,
                now = record.reviewTime,
            ).parse()
            results.add(result)
            card = result.card
        }
        return results
    }

    /**
     * Forgetting builds a fresh card through the default-value hook, passing the parsed old card
     * in the Forget context.
     */
    override fun forget(card: Map<String, Any?>, now: Time?): Map<String, Any?> = defaultValue.newCard(
        MiddlewareDefaultValueContext.Forget(
            config = config,
            card = schema.card.parse(card),
        ),
        parseNow(now),
    )

    /**
     * Computes an interval for a caller-supplied memory state without running a full review. The
     * candidate's step cache is seeded with grade → memoryState, so step(grade) returns that state
     * without calling the model. Retrievability is passed as null and is computed only if a step
     * for another grade needs the model.
     */
    override fun nextInterval(memoryState: S, desiredRetention: Double, context: SchedulerNextIntervalContext): Double {
        val parsedGrade = gradeSchema.parse(context.grade)
        val parsedElapsedDays = elapsedDaysSchema.parse(context.elapsedDays)
        val parsedDesiredRetention = desiredRetentionSchema.parse(desiredRetention)
        val parsedCard = schema.card.parse(context.card)
        val candidate = createCandidate(
            memoryState = attachedMemoryState(parsedCard),
            elapsedDays = parsedElapsedDays,
            retrievability = null,
            initial = parsedGrade to definition.model.schema.memoryState.parse(memoryState),
            desiredRetention = parsedDesiredRetention,
        )
        val ctx = NextIntervalMiddlewareContext(
            scheduler = this,
            config = config,
            input = NextIntervalInput(
                card = parsedCard,
                grade = parsedGrade,
                desiredRetention = parsedDesiredRetention,
            ),
            elapsedDays = parsedElapsedDays,
            scheduledDays = null,
            candidate = candidate,
        )
        // Middlewares may set scheduledDays themselves, and the terminal step only fills it when
        // it is still null. The step still runs either way.
        runMiddlewares(
            handlers = nextIntervalHandlers,
            ctx = ctx,
            onTerminal = { ctx ->
                val nextMemoryState = ctx.candidate.step(ctx.input.grade)
                if (ctx.scheduledDays == null) {
                    ctx.scheduledDays = ctx.candidate.nextInterval(
                        nextMemoryState,
                        desiredRetentionSchema.parse(ctx.candidate.desiredRetention[ctx.input.grade]),
                    )
                }
            },
        )
        // The returned value is validated by scheduledDaysSchema, whether a middleware or the
        // model produced it.
        return scheduledDaysSchema.parse(ctx.scheduledDays)
    }

    override fun review(card: Map<String, Any?>, grade: Rating, now: Time?): ScheduleResult {
        val parsedGrade = gradeSchema.parse(grade)
        val parsedNow = parseNow(now)
        return runReview(
            prepared = prepareReview(card, parsedNow),
            grade = parsedGrade,
            now = parsedNow,
        ).parse()
    }

    /**
     * One PreparedReview is shared by every grade, so all previews reuse the same candidate caches
     * and retrievability. Each grade's review runs only when the lazy iterable reaches it.
     */
    override fun preview(card: Map<String, Any?>, now: Time?): LazyIterable<PreviewItem> {
        val parsedNow = parseNow(now)
        val prepared = prepareReview(card, parsedNow)
        return grades.createLazyIterable { grade ->
            val result = runReview(
                prepared = prepared,
                grade = grade,
                now = parsedNow,
            ).parse()
            val (resultCard, resultRevlog) = result
            PreviewItem(grade, resultCard, resultRevlog)
        }
    }

    /**
     * Reverses a review. The terminal step copies the pre-review memory state, state and schedule
     * status back from the revlog, and chrono defaults are applied after the middleware chain
     * finishes.
     */
    override fun rollback(card: Map<String, Any?>, revlog: Map<String, Any?>): Map<String, Any?> {
        val parsedRevlog = schema.revlog.parse(revlog)
        val parsedCard = schema.card.parse(card)
        val ctx = RollbackMiddlewareContext(
            scheduler = this,
            config = config,
            input = RollbackInput(
                card = parsedCard,
                revlog = parsedRevlog,
            ),
            result = RollbackResultDraft(),
        )
        runMiddlewares(
            handlers = rollbackHandlers,
            ctx = ctx,
            onTerminal = ::finalizeRollback,
        )
        ctx.result.applyRollbackChronoDefaults(parsedRevlog)
        return schema.card.parse(ctx.result.card)
    }

    private fun prepareReview(inputCard: Map<String, Any?>, now: Time): PreparedReview {
        val parsedCard = schema.card.parse(inputCard)
        return prepareParsedReview(parsedCard, now)
    }

    /**
     * The cast is unchecked. A card whose parse did not attach a memory state fails here with an
     * error rather than returning null.
     */
    private fun attachedMemoryState(parsedCard: Map<String, Any?>): S =
        parsedCard.getAttachedValue(parsedCardMemoryStateSymbol) as S?
            ?: error("Parsed scheduler card is missing model memory state")

    /**
     * Builds everything a review needs from an already parsed card.
     */
    private fun prepareParsedReview(parsedCard: Map<String, Any?>, now: Time): PreparedReview {
        val memoryState = attachedMemoryState(parsedCard)
        val time = definition.chrono.normalize.parse(
            ChronoNormalizeInput(
                card = parsedCard,
                now = now,
            ),
        )
        // New cards always get 0 elapsed days. Other cards measure from the previous time, or from
        // the current one when there is no previous time, up to now. A difference of 3 gives
        // elapsedDays 3.
        val elapsedDays = if (getState(parsedCard) == State.New) {
            0.0
        } else {
            chrono.difference(
                earlier = time.previous ?: time.current,
                later = now,
            )
        }
        val parsedElapsedDays = elapsedDaysSchema.parse(elapsedDays)
        // Retrievability is computed eagerly here, unlike the nextInterval path, which passes null
        // and resolves it lazily.
        val retrievability = model.forgettingCurve(memoryState, parsedElapsedDays)
        return PreparedReview(
            card = parsedCard,
            time = time,
            elapsedDays = parsedElapsedDays,
            memoryState = memoryState,
            retrievability = retrievability,
            candidate = createCandidate(memoryState, parsedElapsedDays, retrievability),
        )
    }

    /**
     * Creates the candidate that middlewares and terminal steps use. Model results are memoized
     * per grade, and intervals per state instance and retention. Calling step(Good) twice calls
     * model.step once. Calling nextInterval(s, 0.9) twice calls model.nextInterval once.
     */
    private fun createCandidate(
        memoryState: S,
        elapsedDays: Double,
        retrievability: Double?,
        initial: Pair<Rating, S>? = null,
        desiredRetention: Double = DEFAULT_DESIRED_RETENTION,
    ): ReviewCandidateContext {
        var cachedRetrievability = retrievability
        val cache = HashMap<Rating, S>()
        initial?.let { cache[it.first] = it.second }
        // The reverse map lets rate(state) return the grade that produced a given state instance.
        // Any instance step did not return yields null.
        val reverse = IdentityEntries<Rating>()
        // Resolves retrievability at most once, storing the forgetting-curve result for later
        // steps.
        val getResolvedRetrievability: () -> Double = {
            cachedRetrievability ?: model.forgettingCurve(memoryState, elapsedDays).also {
                cachedRetrievability = it
            }
        }
        val retentionCache = IdentityEntries<HashMap<Double, Double>>()

        return ReviewCandidateContext(
            step = { grade ->
                val nextMemoryState = cache[grade] ?: model.step(
                    ModelStepInput(
                        memoryState = memoryState,
                        grade = grade,
                        elapsedDays = elapsedDays,
                        retrievability = getResolvedRetrievability(),
                    ),
                ).also { cache[grade] = it }
                reverse.set(nextMemoryState, grade)
                nextMemoryState
            },
            rate = { reverse.get(it) },
            nextInterval = { nextMemoryState, retention ->
                // Intervals are cached per memory state instance and retention value.
                var nextIntervals = retentionCache.get(nextMemoryState)
                val cached = nextIntervals?.get(retention)
                if (cached != null) {
                    cached
                } else {
                    if (nextIntervals == null) {
                        nextIntervals = HashMap()
                        retentionCache.set(nextMemoryState, nextIntervals)
                    }
                    val nextInterval = model.nextInterval(nextMemoryState, retention)
                    nextIntervals[retention] = nextInterval
                    nextInterval
                }
            },
            desiredRetention = linkedMapOf(
                Rating.Again to desiredRetention,
                Rating.Hard to desiredRetention,
                Rating.Good to desiredRetention,
                Rating.Easy to desiredRetention,
            ),
        )
    }

    /**
     * Each call gets a fresh context and result draft, but the candidate comes from prepared, so
     * repeated calls on one PreparedReview share its caches.
     */
    private fun runReview(prepared: PreparedReview, grade: Rating, now: Time): ReviewResultDraft {
        val ctx = ReviewMiddlewareContext(
            scheduler = this,
            config = config,
            input = ReviewInput(
                card = prepared.card,
                grade = grade,
                now = now,
            ),
            elapsedDays = prepared.elapsedDays,
            scheduledDays = null,
            candidate = prepared.candidate,
            retrievability = prepared.retrievability,
            result = ReviewResultDraft(),
        )
        runMiddlewares(
            handlers = reviewIntervalHandlers,
            ctx = ctx,
            onTerminal = { ctx ->
                val nextMemoryState = ctx.candidate.step(ctx.input.grade)
                if (ctx.scheduledDays == null) {
                    ctx.scheduledDays = ctx.candidate.nextInterval(
                        nextMemoryState,
                        desiredRetentionSchema.parse(ctx.candidate.desiredRetention[ctx.input.grade]),
                    )
                }
                finalizeReview(prepared, ctx, nextMemoryState)
            },
        )
        // Chrono defaults need scheduledDays. If neither a middleware nor the terminal step set
        // it, this call raises an error.
        ctx.result.applyReviewChronoDefaults(prepared, ctx)
        return ctx.result
    }

    /**
     * Converts a draft into a ScheduleResult, passing both maps through their schemas.
     */
    private fun ReviewResultDraft.parse(): ScheduleResult {
        return ScheduleResult(
            card = schema.card.parse(card),
            revlog = schema.revlog.parse(revlog),
        )
    }

    /**
     * The card receives the new memory state and moves to Review. The revlog records the
     * pre-review memory state, the rating, and the card's previous state and status.
     * finalizeRollback reads exactly those revlog fields to restore the card.
     */
    private fun finalizeReview(
        prepared: PreparedReview,
        ctx: ReviewMiddlewareContext,
        newMemoryState: MemoryState,
    ) {
        ctx.result.card.assignEnumerableDataFields(
            newMemoryState,
            mapOf(
                "state" to State.Review,
                "scheduleStatus" to "review",
            ),
        )
        ctx.result.revlog.assignEnumerableDataFields(
            prepared.memoryState,
            mapOf(
                "rating" to ctx.input.grade,
                "state" to getState(prepared.card),
                "scheduleStatus" to getScheduleStatus(prepared.card),
            ),
        )
    }

    private fun finalizeRollback(ctx: RollbackMiddlewareContext) {
        // The memory-state fields are parsed out of the revlog, which holds the state from before
        // the reviewed step.
        ctx.result.card.assignEnumerableDataFields(definition.model.schema.memoryState.parse(ctx.input.revlog))
        ctx.result.card["state"] = getState(ctx.input.revlog)
        ctx.result.card["scheduleStatus"] = getScheduleStatus(ctx.input.revlog)
    }

    private fun ReviewResultDraft.applyReviewChronoDefaults(
        prepared: PreparedReview,
        ctx: ReviewMiddlewareContext,
    ) {
        // With now at day 20 and scheduledDays 5, the card's current time becomes now plus 5 in
        // chrono units and its previous time becomes now.
        val scheduledDays = ctx.scheduledDays ?: error("Expected scheduledDays after review middleware")
        // The cast is unchecked. The input's now value is the Time that review or forward passed
        // to runReview.
        val now = ctx.input.now as Time
        definition.chrono.defaultValue.card?.let { createCardDefaults ->
            card.assignEnumerableDataFields(
                createCardDefaults(
                    ChronoCardDefaultCtx(
                        config = config,
                        current = chrono.add(now, scheduledDays),
                        previous = now,
                    ),
                ),
            )
        }
        definition.chrono.defaultValue.revlog?.let { createRevlogDefaults ->
            revlog.assignEnumerableDataFields(
                createRevlogDefaults(
                    ChronoRevlogDefaultCtx(
                        config = config,
                        elapsedTime = prepared.time.current,
                        nextSchedule = ChronoNormalizedTime(prepared.time.previous, now),
                    ),
                ),
            )
        }
    }

    private fun RollbackResultDraft.applyRollbackChronoDefaults(revlog: Map<String, Any?>) {
        // Chronos without a card schema get no rollback defaults.
        if (definition.chrono.schema.card == null) return
        val next = definition.chrono.normalize.parse(
            ChronoNormalizeInput(
                revlog = revlog,
            ),
        )
        // For a revlog recorded while the card was New, previous is cleared so the restored card
        // has no prior review time.
        val isNew = getState(revlog) == State.New
        val defaults = definition.chrono.defaultValue.card?.invoke(
            ChronoCardDefaultCtx(
                config = config,
                current = next.current,
                previous = if (isNew) null else next.previous,
            ),
        )
        if (defaults != null) {
            card.assignEnumerableDataFields(defaults)
        }
    }

    /**
     * A null now falls back to the chrono clock. Any other value must pass the chrono's time
     * schema.
     */
    private fun parseNow(now: Any?): Time = if (now == null) {
        chrono.now()
    } else {
        definition.chrono.schema.time.parse(now)
    }

    private companion object {
        /**
         * Used when createCandidate gets no explicit retention, which is the case for every review
         * path.
         */
        const val DEFAULT_DESIRED_RETENTION: Double = 0.9
    }

    // Entries are matched by reference identity rather than equality.
    private class IdentityEntries<V : Any> {
        private val keys = ArrayList<Any>()
        private val values = ArrayList<V>()

        fun get(key: Any): V? {
            var i = 0
            val size = keys.size
            while (i < size) {
                if (keys[i] === key) return values[i]
                i++
            }
            return null
        }

        /**
         * An existing identical key has its value replaced. Otherwise the pair is appended.
         */
        fun set(key: Any, value: V) {
            var i = 0
            val size = keys.size
            while (i < size) {
                if (keys[i] === key) {
                    values[i] = value
                    return
                }
                i++
            }
            keys.add(key)
            values.add(value)
        }
    }

    /**
     * Inner, so it can use the scheduler's S and Time types. It holds per-card data that can be
     * reused for several grades, as preview does.
     */
    private inner class PreparedReview(
        val card: Map<String, Any?>,
        val time: ChronoNormalizedTime<Time>,
        val elapsedDays: Double,
        val memoryState: S,
        val retrievability: Double,
        val candidate: ReviewCandidateContext,
    )
}
