/*
 * Computes a wird's sessions and progress from stored session history, which can be overlaid with
 * unsaved pending rounds, and writes the results to the database cache. Work arrives either
 * through direct calls or through taskChannel, which a background worker on dbScope drains in
 * debounced batches. The worker sends one event per cached iteration and then one comma-joined
 * event per batch. getWirdCalculationResult is the shared core for the cache paths and for today's
 * progress summary and preview, which pick each wird's current iteration and sum page fractions
 * per session. startProcessing and cacheAllCurrentWirdIterationsAsync do nothing until dbScope is
 * set.
 */
package ai.zenvovo.shared.wird

import ai.zenvovo.shared.DBManager
import ai.zenvovo.shared.app.Loggable
import ai.zenvovo.shared.app.SharedEventEmitter
import ai.zenvovo.shared.app.d
import ai.zenvovo.shared.data.Database
import ai.zenvovo.shared.srs.PendingRound
import ai.zenvovo.shared.srs.toSession
import ai.zenvovo.shared.srs.withPendingRounds
import ai.zenvovo.shared.getActiveWirds
import ai.zenvovo.shared.getAllWirds
import ai.zenvovo.shared.getCachedWirdSessionsForToday
import ai.zenvovo.shared.getCachedWirdSessionsJson
import ai.zenvovo.shared.getValidIterationCacheJson
import ai.zenvovo.shared.getWird
import ai.zenvovo.shared.getWirdMistakeAyahs
import ai.zenvovo.shared.getWirdSessions
import ai.zenvovo.shared.hasValidIterationCache
import ai.zenvovo.shared.cacheWirdSessions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.SerializationException
import kotlinx.serialization.encodeToString

/**
 * Generates and caches the [WirdSession]s for every [Wird] at its current [WirdIteration].
 *
 * Pending rounds can be folded into a wird's history via [withPendingRounds] so in-progress
 * work counts toward the goal without being written.
 */
class WirdGenerator internal constructor(
    private val eventEmitter: SharedEventEmitter,
    private val lifecycleScope: CoroutineScope,
    private val dbManager: DBManager,
) : Loggable {

    /**
     * Resolved through dbManager on every access rather than stored once.
     */
    private val db: Database get() = dbManager.db()

    /**
     * Background scope for database work. While it is null, the task worker is not started
     * and asynchronous caching does nothing.
     */
    @Volatile
    internal var dbScope: CoroutineScope? = null

    /**
     * Set by startProcessing while holding processingJobMutex; stays null if the worker was never
     * started or dbScope was missing.
     */
    private var processingJob: Job? = null

    /**
     * Unbounded buffer, so cacheWirdIterationAsync can queue tasks even before the worker starts;
     * those tasks wait until startProcessing launches it.
     */
    private val taskChannel: Channel<WirdCalculationTask> = Channel<WirdCalculationTask>(Channel.UNLIMITED,
        onBufferOverflow = BufferOverflow.DROP_OLDEST)
    /**
     * Iteration ids cached since the last batch emit; read and written only while holding
     * resultsBufferMutex, because the worker and its cleanup both touch it.
     */
    private val resultsBuffer = mutableListOf<String>()
    private val resultsBufferMutex: Mutex = Mutex()
    /**
     * Lets concurrent startProcessing calls check and set processingJob one at a time, so only one
     * worker runs.
     */
    private val processingJobMutex: Mutex = Mutex()

    /**
     * Blocks the calling thread until the start check finishes. A second call while a worker is
     * active returns without changes. With the defaults, a batch ends after 1000 ms without a new
     * task or once 3000 ms have passed since its first task, and results go out 1000 ms later.
     */
    @Throws(Exception::class)
    fun startProcessing(debouncePeriodMs: Int = 1000, cutoffPeriodMs: Int = 3000, emitDelayMs: Int = 1000) = runBlocking {
        processingJobMutex.withLock {
            if (processingJob?.isActive == true) {
                d { "Another processing job is already running" }
                return@runBlocking
            }

            // A null job from launchTaskProcessingWorker (no dbScope) leaves processingJob null,
            // so a later call can try again.
            processingJob = launchTaskProcessingWorker(
                cutoffPeriodMs = cutoffPeriodMs.toLong(),
                debouncePeriodMs = debouncePeriodMs.toLong(),
                emitDelayMs = emitDelayMs.toLong(),
            ) ?: run {
                d { "⚠️ DB scope not available, skipping worker start" }
                null
            }
        }
    }

    /**
     * Returns null when dbScope is unset. Otherwise the loop suspends for a first task, processes
     * tasks until the debounce or cutoff window closes, waits emitDelayMs and then sends the
     * batched ids.
     */
    private fun launchTaskProcessingWorker(
        cutoffPeriodMs: Long,
        debouncePeriodMs: Long,
        emitDelayMs: Long
    ): Job? {
        val scope = dbScope ?: return null
        return scope.launch {
            try {
                while (isActive) {
                    d { "Waiting for tasks.." }
                    val firstTask = taskChannel.receive()
                    // The cutoff counts from the first task of the batch, so a steady stream of
                    // tasks still ends the waiting after cutoffPeriodMs.
                    val deadline = nowMs() + cutoffPeriodMs
                    d { "Processing first task, then waiting for more..." }
                    processTaskAndQueueResult(firstTask)

                    // Process additional tasks until the debounce or cutoff period runs out
                    var processedCount = 1
                    while (isActive) {
                        val currentTime = nowMs()
                        // The wait is the smaller of the debounce period and the time left before
                        // the cutoff. Example with debounce 1000 and cutoff 3000: at 800 ms the
                        // wait is 1000, at 2500 ms it is 500, and past 3000 ms it is zero or
                        // negative.
                        val remainingTime = debouncePeriodMs.coerceAtMost(deadline - currentTime)

                        // When the remaining wait is positive, the loop waits at most that long
                        // for another task; a null result from the timeout ends the batch.
                        val nextTask = if (remainingTime > 0) {
                            withTimeoutOrNull(remainingTime) {
                                taskChannel.receive()
                            }
                        } else {
                            // Past the cutoff, only tasks already queued are taken, without
                            // waiting; the batch ends as soon as the channel is empty.
                            taskChannel.tryReceive().getOrNull()
                        } ?: break

                        processTaskAndQueueResult(nextTask)
                        processedCount++
                    }

                    d { "Completed processing $processedCount tasks" }
                    // On cancellation, the loop exits before the delay and emit, so a batch in
                    // progress is not emitted.
                    if (!isActive) break
                    delay(emitDelayMs)
                    emitResults()
                }
            } catch (e: Throwable) {
                // Runs on cancellation from stopProcessing too: queued tasks and unemitted ids are
                // dropped, then the exception is rethrown so the job still ends cancelled.
                taskChannel.clear()
                resultsBufferMutex.withLock { resultsBuffer.clear() }
                throw e
            }
            // Reached when isActive turns false and the loop exits normally; the same cleanup as
            // the exception path.
            taskChannel.clear()
            resultsBufferMutex.withLock { resultsBuffer.clear() }
        }
    }

    /**
     * Errors are caught here, so one failing task neither stops the worker nor ends the batch. A
     * failed task sends no event and adds no id to the buffer.
     */
    private suspend fun processTaskAndQueueResult(task: WirdCalculationTask) {
        try {
            val startTime = nowMs()
            d { "Processing task..." }
            cacheWirdCalculationResult(task.wirdId, task.iterationId)
            eventEmitter.sendEvent("CACHED_WIRD_ITERATION", task.iterationId)
            // Ids are appended in processing order without deduplication, so the same iteration
            // queued twice appears twice in the batch event.
            resultsBufferMutex.withLock { resultsBuffer.add(task.iterationId) }
            val duration = nowMs() - startTime
            d { "Processed task in $duration ms" }
        } catch (e: Exception) {
            d(e) { "Error processing task" }
        }
    }

    /**
     * Takes a snapshot of the buffer and clears it while holding the lock, so ids added by later
     * tasks go to the next batch. Three cached ids a, b and c go out as the single string "a,b,c".
     */
    private suspend fun emitResults() {
        d { "Emitting results for tasks..." }
        resultsBufferMutex.withLock {
            if (resultsBuffer.isNotEmpty()) {
                val results = resultsBuffer.toList()
                resultsBuffer.clear()
                val data = results.joinToString(",")
                eventEmitter.sendEvent("CACHED_WIRD_ITERATIONS", data)
                d { "Emitted results" }
            } else {
                d { "No results to emit!" }
            }
        }
    }

    /**
     * Receives until tryReceive yields nothing, which drops every task still queued.
     */
    private fun <T> Channel<T>.clear() {
        while (tryReceive().getOrNull() != null) {
            // Keep receiving until empty
        }
    }

    /**
     * The async form only requests cancellation and returns at once. The blocking form waits for
     * the worker, including its cleanup, to finish. Either way the job becomes inactive, so
     * startProcessing can launch a new worker afterwards.
     */
    @Throws(Exception::class)
    fun stopProcessing(async: Boolean = false) {
        if (async) {
            processingJob?.cancel()
            return
        }
        runBlocking {
            processingJob?.let { job ->
                job.cancelAndJoin()
            }
        }
    }

    /** Pure calculation — caches nothing. */
    @Throws(SerializationException::class, Exception::class)
    fun generateWirdSessions(wirdJson: String, iterationJson: String): String {
        d { "Parsing wird/iteration json..." }
        val wird = json.decodeFromString<Wird>(wirdJson)
        val iteration = json.decodeFromString<WirdIteration>(iterationJson)
        d { "[${wird.name}] - Parsed wird/iteration JSON" }
        // Reads session history from the database but writes nothing; the result is re-encoded to
        // JSON for the caller.
        val calculationResult = getWirdCalculationResult(wird, iteration)
        return json.encodeToString(calculationResult)
    }

    /** Caches sessions for the current iteration of every wird in the background and emits the cached iteration ids. */
    @Throws(Exception::class)
    fun cacheAllCurrentWirdIterationsAsync(
        includeArchived: Boolean,
    ) {
        // With no dbScope, the call returns without doing anything and no event is sent.
        val scope = dbScope ?: return
        scope.launch {
            val cachedIterationIds = cacheAllCurrentWirdIterations(
                includeArchived = includeArchived,
            )
            // Sends the comma-joined ids; the string is empty when every wird was skipped or
            // failed.
            eventEmitter.sendEvent("CACHED_WIRD_ITERATIONS", cachedIterationIds)
        }
    }

    /**
     * Returns the ids of the iterations written in this call only. Wirds with no iterations, or
     * whose current iteration already has a valid cache, are left out of the result.
     */
    @Throws(SerializationException::class, Exception::class)
    fun cacheAllCurrentWirdIterations(
        includeArchived: Boolean = false,
    ): String {
        val cachedIterationIds = mutableListOf<String>()

        d { "🔍 Loading wirds to cache" }
        // Archived wirds are included only when includeArchived is true.
        val wirds = if (includeArchived) db.getAllWirds() else db.getActiveWirds()
        d { "🔄 Caching sessions for ${wirds.size} wirds: ${wirds.joinToString { it.name }}" }

        for (wird in wirds) {
            try {
                // A null result means nothing was written (no iteration, or a valid cache already
                // exists), so that wird contributes no id.
                val iteration = cacheCurrentWirdIteration(wird) ?: continue
                cachedIterationIds.add(iteration.id)
            } catch (e: Exception) {
                // Keep an error from stopping the remaining wirds
                d(e) { "[${wird.name}] - ‼️ Error processing wird ‼️" }
            }
        }

        d { "✅ Cached sessions for ${wirds.size} wirds" }
        return cachedIterationIds.joinToString(",")
    }

    /**
     * Returns the iteration it cached, or null when no caching was needed or possible.
     */
    private fun cacheCurrentWirdIteration(wird: Wird): WirdIteration? {
        val todayDay = now().toLocalDateHere().toString()
        // Picks the last iteration whose start date string is not after today's date string. If
        // every iteration starts after today, the last iteration is used instead; a wird with no
        // iterations yields null.
        val iteration = wird.iterations.lastOrNull { it.startDate <= todayDay }
            ?: wird.iterations.lastOrNull()
            ?: return null

        // A valid cache means no recalculation, so repeated calls skip work already done.
        if (db.hasValidIterationCache(wird, iteration)) {
            d { "[${wird.name}] - ✅ Skipping cache for valid iteration" }
            return null
        }

        val calculationResult = getWirdCalculationResult(wird, iteration)
        d { "[${wird.name}] - 💾⏳ Caching results to DB" }
        db.cacheWirdSessions(calculationResult)
        d { "[${wird.name}] - 💾✅ Cached results to DB" }
        return iteration
    }

    /** Recalculates and caches the sessions of one wird iteration. */
    @Throws(Exception::class)
    fun cacheWirdIteration(wirdId: String, iterationId: String) {
        cacheWirdCalculationResult(wirdId, iterationId)
    }

    @Throws(Exception::class)
    fun cacheWirdIterationAsync(wirdId: String, iterationId: String) {
        // The task only enters the queue; any calculation errors come later in the worker and are
        // caught there, not thrown to this caller.
        val result = taskChannel.trySend(WirdCalculationTask(wirdId, iterationId))

        // The outcome is only reported through the message below; the caller gets no return value
        // either way.
        val message: String = when {
            result.isClosed -> {
                "Worker is shutting down"
            }
            result.isSuccess -> {
                "Queued task"
            }
            result.isFailure -> {
                val error = result.exceptionOrNull()
                "Failed to queue task: ${error?.stackTraceToString()}"
            }
            else -> error("This should never happen")
        }
        d { message }
    }

    /**
     * Single calculation core. [pending] rounds overlay the persisted history read and are
     * never written.
     */
    internal fun getWirdCalculationResult(
        wird: Wird,
        iteration: WirdIteration,
        pending: List<PendingRound> = emptyList(),
    ): WirdCalculationResult {
        d { "[${wird.name}] - 🔍 Fetching relevant sessions from DB" }
        // Pending rounds are merged into the history that was read, for this calculation only;
        // nothing about them is stored.
        val sessionHistory = withPendingRounds(db.getWirdSessions(wird, iteration), pending)

        // The mistake query runs only if some session counts mistakes; otherwise progress is built
        // with an empty map.
        val anySessionAffectsMistakes = sessionHistory.any { it.countsMistakes() }
        val wirdMistakeAyahs = if (anySessionAffectsMistakes) {
            db.getWirdMistakeAyahs(wird, iteration)
        } else {
            emptyMap()
        }

        d { "[${wird.name}] - ⏳ Processing ${sessionHistory.size} sessions" }

        // Falls back to 0 when the history is empty, so sessionsUpdatedAt always has a value.
        val lastUpdatedAt = sessionHistory.maxOfOrNull { it.updatedAt } ?: 0L

        val wirdProgress = generateWirdProgress(
            range = wird.range,
            isStrictOrder = wird.settings.strictOrder,
            sessions = sessionHistory,
            mistakeAyahsBySession = wirdMistakeAyahs,
            forFlexiblePlans = wird.usesFlexiblePlanning(),
        )

        d { "[${wird.name}] - 📈 Generated progress" }

        val sessions = buildWirdSessions(
            wird = wird,
            iteration = iteration,
            progress = wirdProgress,
            sessionsInRange = sessionHistory,
        )

        d { "[${wird.name}] - ✅ Generated ${sessions.size} wird sessions" }

        return WirdCalculationResult(
            wirdId = wird.id,
            iterationId = iteration.id,
            wirdUpdatedAt = wird.updatedAt,
            sessionsCount = sessionHistory.size,
            sessionsUpdatedAt = lastUpdatedAt,
            sessions = sessions,
            ayahStats = wirdProgress.ayahStats,
        )
    }

    /**
     * Always recalculates and overwrites the cache, with no validity check, unlike
     * cacheCurrentWirdIteration.
     */
    private fun cacheWirdCalculationResult(wirdId: String, iterationId: String) {
        d { "⚙️ Running wird calculations for $wirdId" }
        // An unknown wird id or iteration id throws here; from the worker, the exception is caught
        // per task.
        val wird = db.getWird(wirdId) ?: error("‼️ Wird not found ‼️")
        d { "[${wird.name}] - 🔍 Found wird" }
        val iteration = wird.iterations.find { it.id == iterationId }
            ?: error("‼️ Iteration not found ‼️")

        val calculationResult = getWirdCalculationResult(wird, iteration)

        d { "[${wird.name}] - 💾⏳ Caching results to DB" }
        db.cacheWirdSessions(calculationResult)
        d { "[${wird.name}] - 💾✅ Cached results to DB" }
    }

    @Throws(SerializationException::class, Exception::class)
    fun getValidCachedWirdIteration(wirdJson: String, iterationJson: String): String {
        d { "Parsing wird/iteration json..." }
        val wird = json.decodeFromString<Wird>(wirdJson)
        val iteration = json.decodeFromString<WirdIteration>(iterationJson)
        d { "[${wird.name}] - Parsed wird/iteration JSON" }

        // Unlike the cache paths, nothing is calculated or written on a miss.
        val result = db.getValidIterationCacheJson(wird, iteration)
        if (result == null) {
            d { "[${wird.name}] - ❌ Cache not found" }
            // An empty string, not an error, signals a missing or invalid cache to the caller.
            return ""
        }
        d { "[${wird.name}] - ✅ Cache found" }
        return result
    }

    @Throws(SerializationException::class, Exception::class)
    fun getCachedWirdSessions(iterationId: String): String = db.getCachedWirdSessionsJson(iterationId)

    /**
     * The "today" summary: per active wird scheduled for today, the pages completed vs. due.
     * Callers pass [wirdIds] to narrow the set, or leave empty for all active wirds.
     */
    @Throws(Exception::class)
    fun getTodaysWirdsProgress(wirdIds: List<String>): String {
        // Returns only the goals; the accepted active-round ids are computed but dropped, since no
        // active round is passed.
        val progressInfo = todaysWirdsProgress(
            wirdIds = wirdIds,
            pendingRounds = emptyList(),
            activeRound = null,
        ).goals
        return json.encodeToString(progressInfo)
    }

    /**
     * Live preview: projects [pendingRoundsJson] (and the [activeRoundJson] probe) through the
     * progress calculation without writing. Only goals affected by pending rounds are returned.
     */
    @Throws(Exception::class)
    fun getTodaysWirdsProgressPreview(
        pendingRoundsJson: String,
        activeRoundJson: String,
    ): String {
        val pendingRounds = json.decodeFromString<List<PendingRound>>(pendingRoundsJson)
        // An empty activeRoundJson means no active round, so no wird is reported as accepting one.
        val activeRound = if (activeRoundJson.isEmpty()) null
        else json.decodeFromString<PendingRound?>(activeRoundJson)
        // Always considers every active wird; changedGoalsOnly keeps only the wirds that have
        // relevant pending rounds.
        val preview = todaysWirdsProgress(
            wirdIds = emptyList(),
            pendingRounds = pendingRounds,
            activeRound = activeRound,
            changedGoalsOnly = true,
        )
        return json.encodeToString(preview)
    }

    private fun todaysWirdsProgress(
        wirdIds: List<String>,
        pendingRounds: List<PendingRound>,
        activeRound: PendingRound?,
        changedGoalsOnly: Boolean = false,
    ): WirdProgressPreview {
        // Date, weekday and day bounds are each computed here once, so every wird in this call is
        // judged against the same day.
        val currentDateUTC = now().toLocalDateHere()
        val day = now().toDayOfWeek()
        val startOfDay = startOfToday().toEpochMilliseconds()
        val endOfDay = endOfToday().toEpochMilliseconds()

        // An empty wirdIds list means no narrowing. In the schedule filter below, a wird whose
        // schedule is not DaysOfWeek is kept on every day.
        var wirds = db.getActiveWirds()
        if (wirdIds.isNotEmpty()) {
            val wirdIdSet = wirdIds.toSet()
            wirds = wirds.filter { it.id in wirdIdSet }
        }

        // Only today's wirds
        wirds = wirds.filter {
            (it.schedule as? Schedule.DaysOfWeek)?.days?.contains(day) ?: true
        }

        val wirdProgress = mutableListOf<WirdProgressInfo>()
        val acceptedWirdIds = mutableListOf<String>()
        for (wird in wirds) {
            try {
                // The same current-iteration rule as cacheCurrentWirdIteration: the latest one
                // started by today, otherwise the last one; a wird with no iterations is skipped.
                val iteration = wird.iterations.lastOrNull { it.startDate <= currentDateUTC.toString() }
                    ?: wird.iterations.lastOrNull()
                    ?: continue

                // Unsaved rounds that may affect grading (matching wird) AND land inside the wird's
                // requested range. Overlay-only — never written. Both the sessions we grade below
                // and the strict-order check share this filter.
                val relevantPendingRounds = pendingRounds.filter { round ->
                    round.countsTowardGoal(wird, iteration) && round.overlapsGoal(wird)
                }
                // Strict-order probe credit preview: speculatively add a probe round and see whether
                // the active round's anchor becomes credited.
                val activeRoundCountsTowardWird = activeRound != null &&
                    activeRound.countsTowardGoal(wird, iteration)
                // Without strict order, any active round that counts toward the wird is accepted.
                // With strict order, the probe check below must also credit it.
                val activeRoundAcceptedForOrder = activeRoundCountsTowardWird &&
                    (
                        !wird.settings.strictOrder ||
                            strictOrderAccepts(
                                wird = wird,
                                iteration = iteration,
                                relevantRounds = relevantPendingRounds,
                                activeRound = activeRound,
                            )
                        )
                if (activeRoundAcceptedForOrder) {
                    acceptedWirdIds += wird.id
                }
                // Acceptance is recorded before this skip, so a wird with no relevant pending
                // rounds can still be listed in activeRoundWirdIds.
                if (changedGoalsOnly && relevantPendingRounds.isEmpty()) {
                    continue
                }
                // Sessions come from a pending overlay first, then the cache, then a fresh
                // calculation. Only the fresh path writes, so preview results never reach the
                // cache.
                val sessions = when {
                    // Live preview with pending rounds — calculate fresh, never from cache.
                    relevantPendingRounds.isNotEmpty() -> {
                        getWirdCalculationResult(
                            wird = wird,
                            iteration = iteration,
                            pending = relevantPendingRounds,
                        ).sessions
                    }
                    // Cache hit — pull today's precomputed sessions.
                    db.hasValidIterationCache(wird, iteration) -> {
                        db.getCachedWirdSessionsForToday(
                            iterationId = iteration.id,
                            todayStart = startOfDay,
                            todayEnd = endOfDay,
                        )
                    }
                    // Cache miss — calculate and cache.
                    else -> {
                        d { "[${wird.name}] - ⚠️ Cache not found, calculating..." }
                        val result = getWirdCalculationResult(wird, iteration)
                        db.cacheWirdSessions(result)
                        result.sessions
                    }
                }

                // A wird with no sessions adds no goal entry.
                if (sessions.isEmpty()) continue

                // First session still due (or late) that had to be done by the end of today
                val missedSession = sessions.firstOrNull { session ->
                    (session.status == SessionStatus.DUE || session.status == SessionStatus.DUE_LATE) &&
                        session.plan.completeBy.let { it != null && it <= endOfDay }
                }

                // completed sessions
                val completedSessionToday = sessions.filter { session ->
                    // include missed session
                    if (missedSession != null && session == missedSession) {
                        // The missed session is counted although it is not complete, so its pages
                        // add to pagesDue while only ayahs done today add to pagesCompleted.
                        return@filter true
                    }

                    val isCompleted = session.status == SessionStatus.COMPLETED || session.status == SessionStatus.COMPLETED_LATE
                    val completedToday = session.completedAt?.asInstant()?.isToday() == true
                    val isDueToday = session.plan.completeBy.let { it != null && it <= endOfDay }
                    isCompleted && completedToday && isDueToday
                }

                // A wird with neither a session completed today nor a missed session is left out
                // of the goals.
                if (completedSessionToday.isEmpty()) continue

                var completedSessionProgress = 0.0
                var dueSessionProgress = 0.0

                // Totals are plain sums over the listed sessions. Example: sessions with 0.5 of
                // 1.0 pages and 0.0 of 0.75 pages give 0.5 completed of 1.75 due.
                completedSessionToday.forEach { session ->
                    val r = calculateSessionProgress(session, startOfDay, endOfDay)
                    completedSessionProgress += r.pagesCompleted
                    dueSessionProgress += r.pagesDue
                }

                wirdProgress += WirdProgressInfo(
                    wirdId = wird.id,
                    wirdName = wird.name,
                    action = wird.action,
                    pagesCompleted = completedSessionProgress,
                    pagesDue = dueSessionProgress,
                    progressSessions = completedSessionToday,
                )
            } catch (e: Exception) {
                d(e) { "[${wird.name}] - ‼️ Error calculating wird progress ‼️" }
            }
        }

        // activeRoundWirdIds may include wirds that are absent from goals, because acceptance is
        // recorded before the skips.
        return WirdProgressPreview(
            goals = wirdProgress,
            activeRoundWirdIds = acceptedWirdIds,
        )
    }

    /**
     * A round overlaps the goal when any span from its session, as split by
     * splitWrapAroundSession, intersects any of the wird's progress ayah ranges.
     */
    private fun PendingRound.overlapsGoal(wird: Wird): Boolean {
        val scope = wird.range.progressAyahRanges()
        val spans = toSession().splitWrapAroundSession()

        return spans.any { span ->
            scope.any { range -> span.isOverlappingRange(range) }
        }
    }

    /**
     * Adds the probe to the relevant pending rounds and checks, against the resulting history,
     * whether isProbeCreditedByStrictOrder credits the anchor. The anchor is the active round's
     * own start ayah, not the probe position.
     */
    private fun strictOrderAccepts(
        wird: Wird,
        iteration: WirdIteration,
        relevantRounds: List<PendingRound>,
        activeRound: PendingRound,
    ): Boolean {
        // Probe copy of the active round placed at the last ayah of the Quran (114:6).
        val probeRound = activeRound.copy(
            startSurahNumber = 114,
            startAyahNumber = 6,
        )
        val roundsWithProbe = relevantRounds + probeRound
        val sessionHistory = withPendingRounds(db.getWirdSessions(wird, iteration), roundsWithProbe)
        val anchor = ayahToId(activeRound.startSurahNumber, activeRound.startAyahNumber)
        return isProbeCreditedByStrictOrder(
            requestedRange = wird.range,
            sessionHistory = sessionHistory,
            anchorAyahId = anchor,
            roundStartedAtMs = activeRound.startedAt,
        )
    }

    /**
     * A round counts only when the wird includes recitation, the round is memorization or the
     * wird's action is RECITE, and the round started within the iteration. Both bounds are
     * inclusive, and an iteration with no end date has no upper bound.
     */
    private fun PendingRound.countsTowardGoal(
        wird: Wird,
        iteration: WirdIteration,
    ): Boolean = wird.settings.includeRecitation &&
        (isMemorization() || wird.action == Action.RECITE) &&
        startedAt >= iteration.startedAt &&
        startedAt <= (iteration.endedAt ?: Long.MAX_VALUE)

    /**
     * Returns page fractions, not page counts: pagesDue covers every ayah in the plan, and
     * pagesCompleted covers only plan ayahs whose last completion falls within today's bounds.
     */
    private fun calculateSessionProgress(
        session: WirdSession,
        beginOfDayMs: Long,
        endOfDayMs: Long,
    ): ProgressInfo {
        // A set, so an ayah listed in two overlapping plan ranges adds its page fraction only
        // once.
        val sessionAyahIds = mutableSetOf<Int>()
        session.plan.ayahRanges.forEach { ayahRange ->
            expandAyahRangeToIdList(
                startSurah = ayahRange.start.surahNumber(),
                startAyah = ayahRange.start.ayahNumber(),
                endSurah = ayahRange.end.surahNumber(),
                endAyah = ayahRange.end.ayahNumber(),
            ).forEach { ayahId ->
                sessionAyahIds.add(ayahId.toInt())
            }
        }

        var fullPagesCompleted = 0.0
        var fullPagesDue = 0.0

        for (ayahId in sessionAyahIds) {
            fullPagesDue += Ayah(idToHash(ayahId)).fractionOfPage()
        }

        val completedAyahIds = mutableSetOf<Int>()

        session.ayahStats.forEach { ayahStats ->
            if (ayahStats == null) return@forEach
            // Null stats and ayahs never completed add nothing to pagesCompleted.
            val lastCompletedAt = ayahStats.lastCompletedAt ?: return@forEach

            val isClaimedByCurrentGoal = sessionAyahIds.contains(ayahStats.ayahId)
            // Both day bounds are inclusive, so a completion exactly at beginOfDayMs or endOfDayMs
            // counts as today.
            val didCompleteToday = beginOfDayMs <= lastCompletedAt && lastCompletedAt <= endOfDayMs
            if (isClaimedByCurrentGoal && didCompleteToday) {
                completedAyahIds.add(ayahStats.ayahId)
            }
        }

        for (ayahId in completedAyahIds) {
            fullPagesCompleted += Ayah(idToHash(ayahId)).fractionOfPage()
        }

        return ProgressInfo(
            pagesCompleted = fullPagesCompleted,
            pagesDue = fullPagesDue,
        )
    }
}
