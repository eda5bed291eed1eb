/*
 * Schedules spaced-repetition reviews for memorized pages and keeps the stored page state in step
 * with the session history. initialize builds an immutable config snapshot holding the FSRS
 * engine, grade rubric, memorized ayahs, cutoffs, rememorize log and settings; every later call
 * reads that snapshot, and none of them does work before it exists. calculateSrs first compares
 * the stored state with a fingerprint of the current inputs. It then tries to extend that state
 * from sessions newer than its stored cursor, and otherwise replays all sessions and writes the
 * result on dbScope. Both write paths emit SRS_UPDATED only after their write returns. The
 * remaining public methods and the top-level helpers replay, compare and preview from the same
 * snapshot, build engines from the settings, and compute a card's current retrievability.
 */
@file:JvmName("SrsManagerKt")
@file:JvmMultifileClass

package ai.zenvovo.shared.srs

import ai.zenvovo.shared.DBManager
import ai.zenvovo.shared.app.Log
import ai.zenvovo.shared.app.Loggable
import ai.zenvovo.shared.app.SharedEventEmitter
import ai.zenvovo.shared.data.Database
import ai.zenvovo.shared.getMmdMemorizationSessionsAfterStartedAt
import ai.zenvovo.shared.getMmdMemorizationSessionsWithMistakesOldestFirst
import ai.zenvovo.shared.getSrsSourceFingerprintAtBoundary
import ai.zenvovo.shared.wird.Session
import ai.zenvovo.shared.wird.getStringifiedDate
import ai.zenvovo.shared.wird.json
import ai.zenvovo.shared.wird.millisecondsInDay
import ai.zenvovo.shared.wird.nowMs
import fsrs.State
import fsrs.default_w
import fsrs.fsrs
import fsrs.migrateParameters
import fsrs.setFsrsLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.datetime.Instant
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encodeToString
import kotlin.math.min

/**
 * Configuration lives in one volatile snapshot that initialize, setGradeRubric and clearConfig
 * replace whole. Each method reads it once into a local cfg, so one call works with one consistent
 * set of inputs even if the snapshot is swapped while it runs.
 */
class SrsManager(
    private val eventEmitter: SharedEventEmitter,
    private val dbManager: DBManager,
) : Loggable {

    /**
     * Prefixes every line with the SRS tag and the runtime class name. The lambda is called here,
     * before Log.d is invoked.
     */
    private fun d(message: () -> String) =
        Log.d("🧠SRS", "[${this::class.simpleName}] ${message()}")

    /**
     * Clears the flag before sending, so a later calculateSrs that skips recompute does not
     * announce the same parameter change again. The payload is the current time in milliseconds,
     * and the event name matches the top-level SRS_UPDATED constant.
     */
    private fun emitSrsUpdated() {
        fsrsChangedSinceEmit = false
        eventEmitter.sendEvent("SRS_UPDATED", nowMs())
    }

    /**
     * Resolved through dbManager on every access instead of being cached in a field.
     */
    private val db: Database get() = dbManager.db()

    init {
        // Runs on each construction and routes the FSRS library's messages to Log.d under the same
        // tag as this class.
        setFsrsLogger { msg ->
            Log.d("🧠SRS", "[SrsManager] $msg")
        }
    }

    /**
     * Multiplied by a page's memorized ratio to give its completion target. For example, ratio 0.6
     * × 1.0 gives a target of 0.6.
     */
    private val pageCoverageThreshold = 1.0

    // Fallback engine when not initialized: default FSRS-6 weights with the last weight replaced by 0.5.
    private val defaultFsrs: SrsEngine by lazy {
        // Read only by getRecallability when config is null, so it is built on that first use and
        // never otherwise.
        Fsrs6Engine(fsrs(params = default_w.dropLast(1) + 0.5))
    }

    /**
     * Keeps the raw settings next to the engine built from them. initialize compares these fields
     * to decide whether to rebuild, and the fingerprint and the writes hash them.
     */
    private data class SrsConfig(
        val fsrs: SrsEngine,
        val gradeRubric: GradeRubric,
        val memorizedAyahs: Set<Int>,
        val memorizationCutoffs: Map<Int, Long>,
        val rememorizeLog: List<RememorizeLog>,
        val targetRetention: Double,
        val maximumIntervalDays: Int,
        val weights: List<Double>,
        val enableFuzz: Boolean,
        val enableShortTerm: Boolean,
        val useFsrs6: Boolean,
    )

    /**
     * Values compared against the stored page meta row to decide whether the stored state is
     * current and whether an incremental update may run.
     */
    private data class SrsFingerprintInputs(
        val timezoneId: String,
        val settingsHash: String,
        val memorizedAyahsHash: String,
        val rememorizeLogHash: String,
        val algorithmVersion: String,
    )

    /**
     * Null until initialize runs and again after clearConfig. Volatile so that a snapshot
     * published on one thread is seen by readers on others.
     */
    @Volatile
    private var config: SrsConfig? = null

    /**
     * Scope for the asynchronous SRS state write after a full replay.
     */
    @Volatile
    internal var dbScope: CoroutineScope? = null

    // Set when initialize() installs new params; cleared on every emit.
    @Volatile
    private var fsrsChangedSinceEmit: Boolean = false

    /**
     * Holds the skip code from the last failed incremental attempt and is cleared to null on
     * success. calculateSrs only logs it.
     */
    @Volatile
    private var lastIncrementalFallbackReason: String? = null

    /**
     * After this call, calculateSrs, the previews and the reports return early. The next
     * initialize sees no previous config and therefore rebuilds the engine.
     */
    fun clearConfig() {
        config = null
    }

    /**
     * The three JSON arguments are decoded before config is touched, so malformed JSON throws and
     * leaves the old snapshot in place. A null gradeRubricJson keeps the current rubric.
     */
    fun initialize(
        maximumIntervalDays: Int,
        targetRetention: Double,
        weights: List<Double>,
        enableFuzz: Boolean,
        enableShortTerm: Boolean,
        gradeRubricJson: String?,
        rememorizeLogJson: String,
        memorizedAyahs: List<Int>,
        memorizationCutoffsJson: String,
        useFsrs6: Boolean = true,
    ) {
        // Read once so that the rubric fallback, the change check and the engine reuse all refer
        // to the same earlier snapshot.
        val previous = this.config
        val memorizedAyahsSet = memorizedAyahs.toSet()
        val memorizationCutoffs = json.decodeFromString(
            MapSerializer(Int.serializer(), Long.serializer()),
            memorizationCutoffsJson,
        )
        val rememorizeLog =
            json.decodeFromString(ListSerializer(RememorizeLog.serializer()), rememorizeLogJson)

        // Precedence is the new JSON, then the previous snapshot's rubric, then (1.0, 3.0, 5.0). A
        // rubric set through setGradeRubric therefore survives an initialize that passes null.
        val gradeRubric = gradeRubricJson?.let {
            json.decodeFromString(GradeRubric.serializer(), it)
        }
            ?: previous?.gradeRubric
            ?: GradeRubric(
                1.0,
                3.0,
                5.0,
            )
        if (gradeRubricJson != null) {
            d { "🧠 Updated grade rubric: $gradeRubric" }
        }

        // Skip FSRS reinit if params unchanged
        val paramsChanged = previous == null ||
                previous.targetRetention != targetRetention ||
                previous.maximumIntervalDays != maximumIntervalDays ||
                previous.weights != weights ||
                previous.enableFuzz != enableFuzz ||
                previous.enableShortTerm != enableShortTerm ||
                previous.useFsrs6 != useFsrs6

        if (!paramsChanged) {
            d { "🧠 SRS already initialized with same params, reusing FSRS" }
        } else {
            d {
                """🧠 Initializing SRS with:
                | maximumIntervalDays=$maximumIntervalDays,
                | targetRetention=$targetRetention
                | weights=${weights.joinToString()}
                | enableFuzz=$enableFuzz
                | enableShortTerm=$enableShortTerm
                | useFsrs6=$useFsrs6
                | gradeRubric=$gradeRubric
                | rememorizeLog=$rememorizeLog
                | """.trimMargin()
            }
        }

        // previous is non-null in the else branch because paramsChanged is true whenever previous
        // is null. Reusing the engine avoids rebuilding FSRS when only data inputs changed.
        val fsrs = if (paramsChanged) {
            buildSrsEngine(
                useFsrs6 = useFsrs6,
                targetRetention = targetRetention,
                maximumIntervalDays = maximumIntervalDays,
                weights = weights,
                enableFuzz = enableFuzz,
                enableShortTerm = enableShortTerm,
            )
        } else previous!!.fsrs

        // Written on every call, even with unchanged params, so the memorized ayahs, cutoffs,
        // rememorize log and rubric are always refreshed.
        this.config = SrsConfig(
            fsrs = fsrs,
            gradeRubric = gradeRubric,
            memorizedAyahs = memorizedAyahsSet,
            memorizationCutoffs = memorizationCutoffs,
            rememorizeLog = rememorizeLog,
            targetRetention = targetRetention,
            maximumIntervalDays = maximumIntervalDays,
            weights = weights,
            enableFuzz = enableFuzz,
            enableShortTerm = enableShortTerm,
            useFsrs6 = useFsrs6,
        )
        d { "🧠 SRS initialized" }
        // Set only after the new config is published. A calculateSrs that finds the stored state
        // current still emits once so listeners see the new engine.
        if (paramsChanged) fsrsChangedSinceEmit = true
    }

    /**
     * Builds a log-only breakdown of each page's latest card into five buckets, using the day
     * bounds passed in by the caller.
     */
    private fun groupSummary(
        results: SrsResults,
        nowMs: Long,
        todayStart: Long,
        todayEnd: Long,
    ): String {
        var overdue = 0; var reviewToday = 0; var rememorize = 0
        var reviewFuture = 0; var backlog = 0
        // Only the last record of each page counts, and pages without records are skipped.
        for ((_, records) in results.byPage) {
            val card = records.lastOrNull()?.card ?: continue
            // Backlog: not new and past due by more than max(2 × scheduled days, 30) days.
            val graceMs = (kotlin.math.max(card.scheduledDays * 2.0, 30.0) * millisecondsInDay).toLong()
            val state = card.state.value
            // The first matching branch wins, so backlog takes precedence over overdue and today.
            // A state-0 card falls into no bucket.
            when {
                state != 0 && nowMs > card.due + graceMs -> backlog++
                state == 2 && card.due < todayStart -> overdue++
                state == 2 && card.due <= todayEnd -> reviewToday++
                state == 1 || state == 3 -> rememorize++
                state == 2 -> reviewFuture++
            }
        }
        return "overdue=$overdue reviewToday=$reviewToday rememorize=$rememorize " +
                "reviewFuture=$reviewFuture backlog=$backlog"
    }

    /**
     * The timezone is read once and fed to both the settings hash and timezoneId, so the two
     * fields always describe the same zone.
     */
    private fun computeSrsFingerprintInputs(cfg: SrsConfig): SrsFingerprintInputs {
        val tz = currentTimezoneId()
        return SrsFingerprintInputs(
            timezoneId = tz,
            settingsHash = computeSettingsHash(
                targetRetention = cfg.targetRetention,
                maximumIntervalDays = cfg.maximumIntervalDays,
                weights = cfg.weights,
                gradeRubric = cfg.gradeRubric,
                enableFuzz = cfg.enableFuzz,
                enableShortTerm = cfg.enableShortTerm,
                timezoneId = tz,
            ),
            memorizedAyahsHash = computeMemorizedAyahsHash(cfg.memorizedAyahs, cfg.memorizationCutoffs),
            rememorizeLogHash = computeRememorizeLogHash(cfg.rememorizeLog),
            algorithmVersion = srsAlgorithmVersion(cfg.useFsrs6),
        )
    }

    /**
     * Recomputes page-level SRS state (incremental when possible, otherwise full replay) and persists it.
     */
    fun calculateSrs() {
        // Without a config there is nothing to compare or replay, so the method returns without
        // writing or emitting.
        val cfg = config ?: run {
            d { "🧠 SRS not initialized, nothing to maintain" }
            return
        }
        val calculateStartedAtMs = nowMs()
        // Computed at its first use, the validity check just below, and then reused by
        // tryIncrementalCalculation, so both steps hash the same inputs.
        val fp by kotlin.lazy(kotlin.LazyThreadSafetyMode.NONE) { computeSrsFingerprintInputs(cfg) }

        // If the stored SRS state is already current, skip recompute.
        val stateAlreadyCurrent = db.isSrsStateValid(scope = "page",
            settingsHash = fp.settingsHash,
            algorithmVersion = fp.algorithmVersion,
            memorizedAyahsHash = fp.memorizedAyahsHash,
            rememorizeLogHash = fp.rememorizeLogHash,
            timezoneId = fp.timezoneId,
        )
        // Stored state matches every fingerprint field, so nothing is recomputed. The method emits
        // only if initialize installed a new engine since the last emit.
        if (stateAlreadyCurrent) {
            d { "🧠 calculateSrs skip: stored state already current — no recompute" }
            if (fsrsChangedSinceEmit) {
                emitSrsUpdated()
            }
            return
        }

        // Try incremental calculation first; if any precondition fails, fall back to full replay.
        if (tryIncrementalCalculation(cfg, fp)) {
            d { "🧠 Incremental SRS done in ${nowMs() - calculateStartedAtMs}ms" }
            return
        }

        d { "🧠 Calculating SRS results (full replay)" }

        // The fingerprint is read before the session list and is later stored with the results as
        // the meta describing this replay.
        val sourceFingerprint = db.getSrsSourceFingerprint()
        // The replay needs sessions in chronological order because each review builds on the card
        // left by the previous one.
        val sessions = db.getMmdMemorizationSessionsWithMistakesOldestFirst()

        d { "🧠 Found ${sessions.size} memorization sessions" }
        // Fixed once and passed to both the replay and the deferred write, so both treat the same
        // day as in progress even if the write runs later.
        val generatedForDate = getStringifiedDate(nowMs())

        val pageResults = computeSrsResults(
            sessions = sessions,
            memorizedAyahs = cfg.memorizedAyahs,
            rememorizeLog = cfg.rememorizeLog,
            fsrs = cfg.fsrs,
            gradeRubric = cfg.gradeRubric,
            inProgressDate = generatedForDate,
            pageCoverageThreshold = pageCoverageThreshold,
            memorizationCutoffs = cfg.memorizationCutoffs,
        )
        d {
            "🧠 SRS full replay took ${nowMs() - calculateStartedAtMs}ms, " +
                "pages=${pageResults.byPage.size}, coldStart=${pageResults.coldStartPages.size}"
        }

        // Per-group due breakdown of the freshly recomputed state, using UTC day bounds.
        val currentNowMs = nowMs()
        // Floors to a UTC day. Example: nowMs equal to 1.5 days gives todayStart = 86_400_000 and
        // todayEnd = 172_799_999; the end is one millisecond before the next day and is inclusive.
        val todayStart = millisecondsInDay * (currentNowMs / millisecondsInDay)
        val todayEnd = todayStart + 86_399_999L
        d { "🧠 Full replay groups → ${groupSummary(pageResults, currentNowMs, todayStart, todayEnd)}" }

        // Still holds the code recorded by the incremental attempt that just returned false.
        val fallbackReason = lastIncrementalFallbackReason
        d { "🧠 SRS full replay done, fallbackReason=$fallbackReason" }

        // Write asynchronously; emit only after the write has succeeded.
        dbScope?.launch {
            // Runs inside dbScope. When dbScope is null the launch does not happen, so the
            // recomputed results are neither stored nor announced.
            try {
                val writeStartedAtMs = nowMs()
                // The returned flag only chooses the wording of the log line that follows.
                val writtenIncrementally = writeSrsPageState(
                    db = db,
                    srsResults = pageResults,
                    fingerprint = sourceFingerprint,
                    memorizedAyahs = cfg.memorizedAyahs,
                    memorizationCutoffs = cfg.memorizationCutoffs,
                    rememorizeLog = cfg.rememorizeLog,
                    targetRetention = cfg.targetRetention,
                    maximumIntervalDays = cfg.maximumIntervalDays,
                    weights = cfg.weights,
                    gradeRubric = cfg.gradeRubric,
                    enableFuzz = cfg.enableFuzz,
                    enableShortTerm = cfg.enableShortTerm,
                    useFsrs6 = cfg.useFsrs6,
                    inProgressDate = generatedForDate,
                )
                d { "🧠 SRS ${if (writtenIncrementally) "incremental" else "full"} write succeeded in ${nowMs() - writeStartedAtMs}ms" }
                d { "🧠🔁 SRS_UPDATED emitted (full-replay path write) — JS pulse/ring should release" }
                // Emitted only after writeSrsPageState returns, so listeners never read a state
                // that has not been written.
                emitSrsUpdated()
            } catch (e: Exception) {
                // The failure is logged and swallowed, with no emit. The stored state keeps its
                // old fingerprint, so the next calculateSrs finds it stale and recomputes.
                d { "🧠 SRS write failed: $e" }
            }
        }
    }

    // Replays the history under both engines and reports per-page divergence as JSON.
    fun diffEngines(): String {
        // Before initialize this returns the JSON encoding of null rather than throwing.
        val cfg = config ?: return json.encodeToString<EngineDiffReport?>(null)
        val sessions = db.getMmdMemorizationSessionsWithMistakesOldestFirst()
        // Both engines are built from the same cfg settings, with only useFsrs6 differing, and
        // replay the same session list. Any difference in the report therefore comes from the
        // engine alone. No inProgressDate is passed here.
        val report = replayAndDiffEngines(
            buildEngine = { useFsrs6 ->
                buildSrsEngine(
                    useFsrs6 = useFsrs6,
                    targetRetention = cfg.targetRetention,
                    maximumIntervalDays = cfg.maximumIntervalDays,
                    weights = cfg.weights,
                    enableFuzz = cfg.enableFuzz,
                    enableShortTerm = cfg.enableShortTerm,
                )
            },
            replay = { fsrs ->
                computeSrsResults(
                    sessions = sessions,
                    memorizedAyahs = cfg.memorizedAyahs,
                    rememorizeLog = cfg.rememorizeLog,
                    fsrs = fsrs,
                    gradeRubric = cfg.gradeRubric,
                    pageCoverageThreshold = pageCoverageThreshold,
                    memorizationCutoffs = cfg.memorizationCutoffs,
                )
            },
            nowMs = nowMs(),
        )
        d { "🧠 diffEngines: ${report.summary.changedPages}/${report.summary.pagesWithHistory} pages differ" }
        return json.encodeToString(report)
    }

    // Returns a JSON comparison report, or 'null' when the manager
    // hasn't initialized yet or persisted state is unavailable.
    fun validateSrsState(): String {
        // Returns encoded null when there is no config or no stored results to compare against.
        val cfg = config ?: return json.encodeToString<SrsComparisonReport?>(null)
        val stored = db.getStoredSrsResults() ?: return json.encodeToString<SrsComparisonReport?>(null)
        val replayStartedAtMs = nowMs()
        // Replays with the current engine and rubric, so the comparison reflects the present
        // settings rather than those the stored state was built with.
        val replayed = computeSrsResults(
            sessions = db.getMmdMemorizationSessionsWithMistakesOldestFirst(),
            memorizedAyahs = cfg.memorizedAyahs,
            rememorizeLog = cfg.rememorizeLog,
            fsrs = cfg.fsrs,
            gradeRubric = cfg.gradeRubric,
            pageCoverageThreshold = pageCoverageThreshold,
            memorizationCutoffs = cfg.memorizationCutoffs,
        )
        val replayMs = nowMs() - replayStartedAtMs
        val compareStartedAtMs = nowMs()
        // The report has separate latestCard and reviewLog sections, each carrying passed and
        // mismatchCount.
        val report = SrsStateComparator.compare(replayed, stored)
        val compareMs = nowMs() - compareStartedAtMs
        d {
            val latestSummary = if (report.latestCard.passed) "PASS" else "FAIL(${report.latestCard.mismatchCount})"
            val reviewLogSummary = if (report.reviewLog.passed) "PASS" else "FAIL(${report.reviewLog.mismatchCount})"
            "🧠 validateSrsState: latestCard=$latestSummary reviewLog=$reviewLogSummary replay=${replayMs}ms compare=${compareMs}ms"
        }
        return json.encodeToString(report)
    }

    /**
     * Attempts incremental SRS update. Returns true if successful,
     * false if full replay is needed.
     */
    private fun tryIncrementalCalculation(cfg: SrsConfig, fp: SrsFingerprintInputs): Boolean {
        val incrementalStartedAtMs = nowMs()
        val tz = fp.timezoneId
        val settingsHash = fp.settingsHash
        val memorizedHash = fp.memorizedAyahsHash
        val rememorizeHash = fp.rememorizeLogHash
        val algoVersion = fp.algorithmVersion

        // Read before the meta row and later written as the new stored fingerprint when the update
        // succeeds.
        val currentFingerprint = db.getSrsSourceFingerprint()

        // Without a page meta row there is nothing to extend, so full replay is required.
        val srsRow = db.getSrsMeta(scope = "page")
        if (srsRow == null) {
            lastIncrementalFallbackReason = "NO_STORED_STATE"
            return false
        }

        // Boundary integrity — no edits/deletions in the processed range
        val boundary = db.getSrsSourceFingerprintAtBoundary(srsRow.sessionsMaxStartedAt)

        // Ordered precondition gate — the first failing check is recorded as the fallback reason.
        val skipCode: String? = when {
            // Checks 414 to 420 require the stored row to be valid and built from the same schema,
            // algorithm, settings, ayahs, log and zone. Checks 421 and 422 require the already
            // processed range to be unedited. Checks 423 and 424 require new sessions beyond the
            // cursor. Example: a stored count of 120 against a boundary count of 119 gives
            // BOUNDARY_COUNT_CHANGED.
            srsRow.status != "VALID" -> "STATUS_" + srsRow.status
            // Only meta rows with schemaVersion 3 are extended incrementally; any other value
            // forces a full replay.
            srsRow.schemaVersion != 3 -> "SCHEMA_MISMATCH"
            srsRow.algorithmVersion != algoVersion -> "ALGO_MISMATCH"
            srsRow.settingsHash != settingsHash -> "SETTINGS_CHANGED"
            srsRow.memorizedAyahsHash != memorizedHash -> "MEMORIZED_AYAHS_CHANGED"
            srsRow.rememorizeLogHash != rememorizeHash -> "REMEMORIZE_LOG_CHANGED"
            srsRow.timezoneId != tz -> "TIMEZONE_CHANGED"
            boundary.maxUpdatedAt != srsRow.sessionsMaxUpdatedAt -> "BOUNDARY_EDITED"
            boundary.sessionsCount != srsRow.sessionsCount -> "BOUNDARY_COUNT_CHANGED"
            currentFingerprint.sessionsCount <= srsRow.sessionsCount -> "NO_NEW_SESSIONS"
            currentFingerprint.maxStartedAt <= srsRow.sessionsMaxStartedAt -> "NOT_ADVANCED"
            else -> null
        }

        if (skipCode != null) {
            d { "🧠 Incremental skip: $skipCode" }
            lastIncrementalFallbackReason = skipCode
            return false
        }

        // Sessions that started after the stored cursor. Elsewhere this call is passed
        // windowStartMs - 1 so that a session starting exactly at the window start is included.
        val newSessions = db.getMmdMemorizationSessionsAfterStartedAt(srsRow.sessionsMaxStartedAt)
        // Only these pages get recomputed card state; every other stored page is left as it is.
        val affectedPages = computeAffectedPageIds(
            newSessions = newSessions,
            memorizedAyahs = cfg.memorizedAyahs,
            memorizationCutoffs = cfg.memorizationCutoffs,
        )

        val lastProcessedDate = srsRow.maxDate
        // A new session dated before the last processed date cannot be appended after reviews
        // already stored, so the whole history is replayed instead.
        val backdatedInsert = lastProcessedDate != null &&
            newSessions.any { it.date < lastProcessedDate }
        if (backdatedInsert) {
            lastIncrementalFallbackReason = "BACKDATED_INSERT"
            d { "🧠 Incremental skip: backdated new session before $lastProcessedDate — full replay" }
            return false
        }

        // When the new sessions overlap the last processed date, that day is recomputed from its
        // start instead of appended. The !! assumes maxDate is present whenever overlap is
        // reported.
        val hasBoundaryDateOverlap = hasBoundaryDateOverlap(srsRow, newSessions)
        val windowStartMs = if (hasBoundaryDateOverlap) windowStartMsForDate(lastProcessedDate!!) else null

        d {
            val mode = if (hasBoundaryDateOverlap) " (windowed replay from $lastProcessedDate)" else " (append)"
            "🧠 Incremental: ${newSessions.size} new sessions, ${affectedPages.size} affected pages: $affectedPages$mode"
        }

        // Step 1: Compute card state for affected pages (append or windowed replay)
        val computeStartedAtMs = nowMs()
        val generatedForDate = getStringifiedDate(nowMs())
        // The windowed branch reloads every session from the window start, keeping those dated on
        // or after the last processed date, and trims the rememorize log the same way. The append
        // branch uses only the new sessions.
        val (records, todayCoverage) = if (windowStartMs != null) {
            val windowSessions = db.getMmdMemorizationSessionsAfterStartedAt(windowStartMs - 1)
            val todaySessions = windowSessions.filter { lastProcessedDate!! <= it.date }
            val windowRememorize = cfg.rememorizeLog.filter { lastProcessedDate!! <= it.date }
            val pageRecords = computeWindowedPageRecords(
                db = db,
                affectedPageIds = affectedPages,
                windowSessions = todaySessions,
                windowStartMs = windowStartMs,
                windowRememorizeLog = windowRememorize,
                memorizedAyahs = cfg.memorizedAyahs,
                fsrs = cfg.fsrs,
                gradeRubric = cfg.gradeRubric,
                pageCoverageThreshold = pageCoverageThreshold,
                memorizationCutoffs = cfg.memorizationCutoffs,
            )
            // Today's in-progress coverage comes from the same session set that produced the
            // records, so the two written values agree.
            val coverage = computeTodayInProgressCoverageFromSessions(
                sessions = todaySessions,
                memorizedAyahs = cfg.memorizedAyahs,
                inProgressDate = generatedForDate,
                pageCoverageThreshold = pageCoverageThreshold,
                memorizationCutoffs = cfg.memorizationCutoffs,
            )
            pageRecords to coverage
        } else {
            val pageRecords = computeIncrementalPageRecords(
                db = db,
                affectedPageIds = affectedPages,
                newSessions = newSessions,
                memorizedAyahs = cfg.memorizedAyahs,
                fsrs = cfg.fsrs,
                gradeRubric = cfg.gradeRubric,
                pageCoverageThreshold = pageCoverageThreshold,
                memorizationCutoffs = cfg.memorizationCutoffs,
            )
            val coverage = computeTodayInProgressCoverageFromSessions(
                sessions = newSessions,
                memorizedAyahs = cfg.memorizedAyahs,
                inProgressDate = generatedForDate,
                pageCoverageThreshold = pageCoverageThreshold,
                memorizationCutoffs = cfg.memorizationCutoffs,
            )
            pageRecords to coverage
        }
        d {
            val mode = if (windowStartMs != null) "windowed" else "append"
            val pageSummary = records.entries.joinToString(", ") { (pageId, pageRecords) ->
                val lastState = pageRecords.lastOrNull()?.card?.state?.value
                "p$pageId:${pageRecords.size}reviews(lastState=$lastState)"
            }
            "🧠 Incremental [1/3] compute ($mode): ${nowMs() - computeStartedAtMs}ms → $pageSummary"
        }

        // Step 2: Write page-scope incremental state.
        val writeStartedAtMs = nowMs()
        // Keep the later of the stored cursor date and the newest new-session date.
        val nextMaxDate = listOfNotNull(
            srsRow.maxDate,
            newSessions.maxOfOrNull { it.date },
        ).maxOrNull()
        // Any exception becomes WRITE_FAILED and returns false, so calculateSrs runs a full replay
        // in the same call.
        try {
            if (windowStartMs != null) {
                // The windowed write also receives the affected pages as clearPageIds together
                // with windowStartMs, along with the records recomputed for that window.
                writeSrsPageStateWindowed(
                    db = db,
                    pageRecords = records,
                    clearPageIds = affectedPages,
                    windowStartMs = windowStartMs,
                    memorizedAyahs = cfg.memorizedAyahs,
                    settingsHash = settingsHash,
                    algorithmVersion = algoVersion,
                    memorizedAyahsHash = memorizedHash,
                    rememorizeLogHash = rememorizeHash,
                    timezoneId = tz,
                    fingerprint = currentFingerprint,
                    maxDate = nextMaxDate,
                    rememorizeLogLength = cfg.rememorizeLog.size,
                    now = nowMs(),
                    todayInProgressCoverage = todayCoverage,
                    progressDate = generatedForDate,
                )
            } else {
                writeSrsPageStateIncremental(
                    db = db,
                    pageRecords = records,
                    memorizedAyahs = cfg.memorizedAyahs,
                    settingsHash = settingsHash,
                    algorithmVersion = algoVersion,
                    memorizedAyahsHash = memorizedHash,
                    rememorizeLogHash = rememorizeHash,
                    timezoneId = tz,
                    fingerprint = currentFingerprint,
                    maxDate = nextMaxDate,
                    rememorizeLogLength = cfg.rememorizeLog.size,
                    now = nowMs(),
                    affectedPageIds = affectedPages,
                    todayInProgressCoverage = todayCoverage,
                    progressDate = generatedForDate,
                )
            }
        } catch (e: Exception) {
            lastIncrementalFallbackReason = "WRITE_FAILED"
            d { "🧠 Incremental write failed, falling back to full replay: $e" }
            return false
        }
        d {
            val mode = if (windowStartMs != null) "windowed" else "append"
            "🧠 Incremental [2/3] write ($mode): ${nowMs() - writeStartedAtMs}ms"
        }
        // Emit after the write has committed — same ordering rule as the full-path write block.
        d { "🧠🔁 SRS_UPDATED emitted (incremental write) — JS pulse/ring should release" }
        // Unlike the full-replay path, this write runs on the calling thread, so the emit follows
        // it directly.
        emitSrsUpdated()
        // Cleared only after success, so a value that is still set describes the most recent
        // fallback.
        lastIncrementalFallbackReason = null
        d { "🧠 Incremental done: ${nowMs() - incrementalStartedAtMs}ms" }

        return true
    }

    /**
     * Before initialize, this falls back to defaultFsrs so callers still get a value.
     */
    fun getRecallability(state: Int, stability: Double, lastReview: Long, now: Long): Double? {
        val cfg = config
        val fsrs = cfg?.fsrs ?: defaultFsrs
        return cardRecallability(fsrs, state, stability, lastReview, now)
    }

    /**
     * Live grading preview for a page run: combines today's committed sessions with the
     * pending rounds, and grades only the reviews the pending rounds add.
     */
    fun getPageReviewPreview(
        pageId: Int,
        attemptStartedAt: Long,
        attemptStartAyahId: Int,
        pendingRoundsJson: String,
    ): PageReviewPreview? {
        // Every null return from this method means no preview: there is no config, the page has no
        // memorized ayahs, or the stored state is stale.
        val cfg = config ?: run {
            d { "🧠 SRS not initialized, returning null page review preview" }
            return null
        }
        val pendingRounds =
            json.decodeFromString(ListSerializer(PendingRound.serializer()), pendingRoundsJson)
        // ratio is the memorized fraction of the page, and a page with nothing memorized has no
        // preview.
        val pageInfo = pageMemorizationInfo(pageId, cfg.memorizedAyahs)
        if (pageInfo.ratio <= 0.0) return null

        // Today is taken from the attempt's start time, not from the clock, so an attempt begun
        // before midnight stays on its own day.
        val todayDate = getStringifiedDate(attemptStartedAt)
        val todayWindowStartMs = windowStartMsForDate(todayDate)
        val liveFingerprint = computeSrsFingerprintInputs(cfg)

        // Validate the stored state and read today's committed sessions and the stored card
        // in one transaction; stale state yields null.
        val (todayCommittedSessions, card) = db.transactionWithResult<Pair<List<Session>, SrsRecordCard?>?> {
            // Validity check and reads share one transaction, so the sessions and card belong to
            // the state that was validated. A stale state returns null from the block, which the
            // elvis below turns into a null preview.
            val stateCurrent = db.isSrsStateValid(scope = "page",
                settingsHash = liveFingerprint.settingsHash,
                algorithmVersion = liveFingerprint.algorithmVersion,
                memorizedAyahsHash = liveFingerprint.memorizedAyahsHash,
                rememorizeLogHash = liveFingerprint.rememorizeLogHash,
                timezoneId = liveFingerprint.timezoneId,
            )
            if (!stateCurrent) return@transactionWithResult null
            // The - 1 includes a session starting exactly at the window start, and the filter
            // drops sessions from other days.
            val sessions = db.getMmdMemorizationSessionsAfterStartedAt(todayWindowStartMs - 1)
                .filter { it.date == todayDate }
            sessions to db.getItemCard("page", pageId)
        } ?: run {
            d { "🧠 live preview: stored state stale for current sessions → null (ring keeps stored status)" }
            return null
        }
        // Pending rounds from any other day are ignored.
        val pendingTodayRounds = pendingRounds.filter { it.date == todayDate }
        // Today's entry as it would be once the pending rounds are committed.
        val todayEntryNow =
            computeDayEntry(
                withPendingRounds(todayCommittedSessions, pendingTodayRounds),
                cfg.memorizedAyahs,
                todayDate,
                cfg.memorizationCutoffs,
            )
        val snapshot = todayEntryNow?.let {
            trailingWindowForPage(it, pageId, pageInfo.ratio, pageCoverageThreshold)
        }
        // A run continues if it was active within the last 5 minutes or resumes past its first ayah.
        val reachable = snapshot != null &&
            (attemptStartedAt - snapshot.lastTimestamp <= 300_000L ||
                attemptStartAyahId > snapshot.firstAyahId)
        // Example: an attempt starting 4 minutes after the run's last timestamp merges into it.
        // After 6 minutes it merges only if it begins past the run's first ayah; otherwise it
        // counts as fresh.
        val liveRun = if (reachable) snapshot else null
        // A run that is already banked is merged without carrying over its coverage or mistakes.
        val bankedAt1x = liveRun != null && liveRun.banked
        // Example: ratio 0.5 gives a threshold of 0.5. Run coverage 0.3 then shows 0.6 progress,
        // and coverage 0.6 is capped at 1.0.
        val threshold = pageInfo.ratio * pageCoverageThreshold
        val liveCoverage =
            if (liveRun != null && !bankedAt1x) min(1.0, liveRun.coverage / threshold) else 0.0
        val liveWrongAyahs = if (liveRun != null && !bankedAt1x) liveRun.mistakes else 0
        val liveAyahIds = liveRun?.ayahIds ?: emptyList()
        // Next-grade cards are evaluated from the live run's first timestamp, or from the attempt
        // start when no run is reachable.
        val runStartedAt = Instant.fromEpochMilliseconds(
            liveRun?.firstTimestamp ?: attemptStartedAt,
        )
        // The pending reviews are what the combined entry has beyond the committed-only entry,
        // restricted to the pending rounds' createdAt values. They are graded starting from the
        // stored card.
        val pendingReview = todayEntryNow?.let {
            val todayEntryWithoutPending =
                computeDayEntry(
                    todayCommittedSessions,
                    cfg.memorizedAyahs,
                    todayDate,
                    cfg.memorizationCutoffs,
                )
            val pendingReviewTimestamps =
                pendingTodayRounds.mapTo(HashSet()) { round -> round.createdAt }
            gradePendingReviews(
                card,
                pendingPageReviews(
                    stored = todayEntryWithoutPending,
                    combined = it,
                    pageId = pageId,
                    pageMemorizationRatio = pageInfo.ratio,
                    pageCoverageThreshold = pageCoverageThreshold,
                    pendingTimestamps = pendingReviewTimestamps,
                ),
                cfg.fsrs,
                cfg.gradeRubric,
            )
        }
        // Grades are previewed from the card after the pending reviews, else the stored card, else
        // a new card at run start.
        val hypothetical = pendingReview?.card ?: card ?: newPageCard(runStartedAt)
        // Next-state cards for each grade, evaluated at the run start.
        val hypotheticals = computeCardsAfterGrades(hypothetical, runStartedAt, cfg.fsrs)
        // fresh means no reachable run, mergeBanked means the run was already banked, and merge
        // carries over the run's progress and mistakes.
        return PageReviewPreview(
            attemptMode = if (!reachable) {
                "fresh"
            } else if (bankedAt1x) {
                "mergeBanked"
            } else {
                "merge"
            },
            baseProgress = liveCoverage,
            baseWindowMistakes = liveWrongAyahs,
            dedupAyahIds = liveAyahIds,
            memorizedRatio = pageInfo.ratio,
            completionTarget = threshold,
            memorizedAyahIds = pageInfo.ayahIds,
            card = hypothetical,
            bands = GradeBands(
                easy = gradeBand(
                    maxMistakesForThreshold(
                        cfg.gradeRubric.easy,
                        pageInfo.ratio,
                    ),
                    hypotheticals.easy,
                ),
                good = gradeBand(
                    maxMistakesForThreshold(
                        cfg.gradeRubric.good,
                        pageInfo.ratio,
                    ),
                    hypotheticals.good,
                ),
                hard = gradeBand(
                    maxMistakesForThreshold(
                        cfg.gradeRubric.hard,
                        pageInfo.ratio,
                    ),
                    hypotheticals.hard,
                ),
                again = hypotheticals.again,
            ),
            pendingReview = pendingReview,
            freshAttemptAt = if (snapshot != null && attemptStartAyahId <= snapshot.firstAyahId) {
                // The time at which the 5-minute continuation window closes, given only when the
                // attempt begins at or before the run's first ayah.
                snapshot.lastTimestamp + 300_000L
            } else {
                null
            },
        )
    }

    /**
     * A null or negative mistake limit yields no band, so that grade cannot be reached on this
     * page.
     */
    private fun gradeBand(maxWrongAyahs: Int?, cardAfterGrade: SrsRecordCard) = maxWrongAyahs
        ?.takeIf { it >= 0 }
        ?.let { GradeBand(maxMistakes = it, card = cardAfterGrade) }

    /** Ayahs of the given page range already covered in today's sessions. */
    fun getTodayCoveredAyahs(startPage: Int, endPage: Int): List<Int> {
        // Returns an empty list before init, with no sessions today, or when no page in the range
        // has memorized ayahs.
        val cfg = config ?: return emptyList()
        val (todayDate, todayMmdSessions) = todayMmdSessions()
        if (todayMmdSessions.isEmpty()) return emptyList()
        // Pages with nothing memorized are dropped, so they contribute no ayahs.
        val bandPages = (startPage..endPage).mapNotNull { page ->
            val ratio = pageMemorizationRatio(page, cfg.memorizedAyahs)
            if (ratio > 0.0) page to ratio else null
        }
        if (bandPages.isEmpty()) return emptyList()
        val todayEntry = computeDayEntry(
            todayMmdSessions,
            cfg.memorizedAyahs,
            todayDate,
            cfg.memorizationCutoffs,
        ) ?: return emptyList()
        // Keeps first-seen order while dropping ayahs counted for more than one page.
        val result = linkedSetOf<Int>() // dedupe ayahs shared across pages
        bandPages.forEach { (page, ratio) ->
            trailingWindowForPage(todayEntry, page, ratio, pageCoverageThreshold)
                ?.ayahIds
                ?.forEach(result::add)
        }
        return result.toList()
    }

    /**
     * Unlike the preview, which uses the attempt's date, this takes today from the clock.
     */
    private fun todayMmdSessions(): Pair<String, List<Session>> {
        val todayDate = getStringifiedDate(nowMs())
        val windowStartMs = windowStartMsForDate(todayDate)
        val todayMmdSessions = db.getMmdMemorizationSessionsAfterStartedAt(windowStartMs - 1)
            .filter { it.date == todayDate }
        return todayDate to todayMmdSessions
    }

    /**
     * Replaces the grade rubric without a full [initialize]; the FSRS engine and all other
     * config inputs are kept. Before init: ignored.
     */
    fun setGradeRubric(gradeRubricJson: String) {
        // Before init there is no snapshot to copy, so the rubric is dropped rather than stored.
        val cfg = config ?: run {
            d { "🧠 setGradeRubric before init — ignored" }
            return
        }
        val gradeRubric =
            json.decodeFromString(GradeRubric.serializer(), gradeRubricJson)
        // Keeps the engine and data but changes the rubric, which feeds the settings hash, so the
        // next calculateSrs finds the stored state stale and recomputes. fsrsChangedSinceEmit is
        // left as it is.
        config = cfg.copy(gradeRubric = gradeRubric)
        d { "🧠 Updated grade rubric: $gradeRubric" }
    }
}

/** Event key signalling that SRS data was updated. */
const val SRS_UPDATED = "SRS_UPDATED"

/**
 * Constant values pinned into the FSRS-6 same-day weights w18 and w19 by
 * [withFsrs6SameDayWeights].
 */
const val FSRS6_SAME_DAY_W18 = 0.0
const val FSRS6_SAME_DAY_W19 = 0.5

private const val W18_INDEX = 18
private const val W19_INDEX = 19

/**
 * Migrates [weights] to the library's current parameter layout and pins the
 * same-day weights w18/w19 to [FSRS6_SAME_DAY_W18] and [FSRS6_SAME_DAY_W19].
 * The remaining weights are left untouched.
 */
fun withFsrs6SameDayWeights(weights: List<Double>): List<Double> {
    // Indices 18 and 19 are assigned directly, so the migrated list must have at least 20 entries
    // or the assignments throw.
    val migrated = migrateParameters(weights).toMutableList()
    migrated[W18_INDEX] = FSRS6_SAME_DAY_W18
    migrated[W19_INDEX] = FSRS6_SAME_DAY_W19
    return migrated
}

/**
 * Builds the SRS engine for the given settings.
 *
 * @param useFsrs6 When true, an [Fsrs6Engine] is built from [weights] with the same-day
 *   weights pinned via [withFsrs6SameDayWeights]; otherwise a [LegacyFsrsEngine] is built
 *   from [weights] as given.
 * @param weights FSRS parameter vector.
 * @param enableFuzz Whether scheduled intervals are randomized.
 * @param enableShortTerm Whether short-term scheduling is enabled.
 */
fun buildSrsEngine(
    useFsrs6: Boolean,
    targetRetention: Double,
    maximumIntervalDays: Int,
    weights: List<Double>,
    enableFuzz: Boolean,
    enableShortTerm: Boolean,
): SrsEngine =
    if (useFsrs6) {
        // FSRS-6: migrated weights with w18/w19 pinned to fixed constants.
        Fsrs6Engine(
            fsrs(
                targetRetentionDesired = targetRetention,
                maximumIntervalDays = maximumIntervalDays,
                params = withFsrs6SameDayWeights(weights),
                enableFuzz = enableFuzz,
                enableShortTerm = enableShortTerm,
            ),
        )
    } else {
        // Legacy engine: weights are forwarded unchanged.
        LegacyFsrsEngine(
            buildLegacyFsrs(
                targetRetention,
                maximumIntervalDays,
                weights,
                enableFuzz,
                enableShortTerm,
            ),
        )
    }

/**
 * Current retrievability of a card as computed by [fsrs] at [now] (epoch milliseconds).
 * Returns null when [state] matches no known [State], when the card is New, or when
 * the computed value is not finite. Relearning cards are evaluated as Review cards.
 */
fun cardRecallability(
    fsrs: SrsEngine,
    state: Int,
    stability: Double,
    lastReview: Long,
    now: Long,
): Double? {
    // An unknown state code returns null instead of throwing.
    val cardState =
        State.entries.firstOrNull { it.value == state } ?: return null
    if (cardState == State.New) return null
    // Only the state, stability and lastReview come from the caller; all other fields are set to
    // zero. Relearning is passed as Review.
    val card = SrsRecordCard(
        state = if (cardState == State.Relearning) State.Review else cardState,
        due = lastReview,
        stability = stability,
        difficulty = 0.0,
        elapsedDays = 0.0,
        scheduledDays = 0.0,
        reps = 0,
        lastReview = lastReview,
        lapses = 0,
    )
    val retrievability = fsrs.retrievability(toFsrsCard(card), Instant.fromEpochMilliseconds(now))
    // A NaN or infinite result is reported as null so that callers only ever see finite values.
    if (!retrievability.isFinite()) return null
    return retrievability
}
