package ai.zenvovo.shared.srs

import ai.zenvovo.shared.data.Database
import ai.zenvovo.shared.data.SrsMetaData
import ai.zenvovo.shared.wird.Ayah
import ai.zenvovo.shared.wird.Session
import ai.zenvovo.shared.wird.getLocalDateFromString
import ai.zenvovo.shared.wird.json as wirdJson
import ai.zenvovo.shared.wird.pageNumber
import ai.zenvovo.shared.wird.startOfDay

/**
 * Returns true when the persisted SRS state allows an incremental update.
 *
 * Incremental is allowed ONLY when ALL of:
 * 1. Meta status is VALID
 * 2. Schema version matches
 * 3. Algorithm version matches
 * 4. Settings hash matches
 * 5. Memorized-ayahs hash matches
 * 6. Rememorize-log hash matches
 * 7. Timezone matches
 * 8. Boundary fingerprint matches the stored session count and max updated_at
 * 9. New session count > stored count (append-only invariant)
 * 10. New max started_at > stored max started_at
 *
 * When incremental is not allowed, fall back to full recompute.
 */
fun canUseIncrementalUpdate(
    meta: SrsMetaData,
    newFingerprint: SrsSourceFingerprint,
    boundaryFingerprint: SrsSourceFingerprint,
    settingsHash: String,
    algorithmVersion: String,
    memorizedAyahsHash: String,
    rememorizeLogHash: String,
    timezoneId: String,
): Boolean {
    // Only the exact string written by the writers counts as valid; any other status forces a full
    // recompute.
    if (meta.status != "VALID") return false
    // Both writers store schemaVersion 3, so this constant and theirs must change together, or
    // every later call falls back to full recompute.
    if (meta.schemaVersion != 3) return false
    if (meta.algorithmVersion != algorithmVersion) return false
    if (meta.settingsHash != settingsHash) return false
    if (meta.memorizedAyahsHash != memorizedAyahsHash) return false
    if (meta.rememorizeLogHash != rememorizeLogHash) return false
    if (meta.timezoneId != timezoneId) return false
    // Boundary fingerprint must match what was stored at the last computation
    if (boundaryFingerprint.sessionsCount != meta.sessionsCount) return false
    // A changed max updated_at at the same count means an older session was edited, so appending
    // the new sessions would replay on top of stale page state.
    if (boundaryFingerprint.maxUpdatedAt != meta.sessionsMaxUpdatedAt) return false
    // Append-only invariant: new fingerprint must have strictly more sessions
    if (newFingerprint.sessionsCount <= meta.sessionsCount) return false
    // started_at must have advanced
    if (newFingerprint.maxStartedAt <= meta.sessionsMaxStartedAt) return false
    return true
}

/**
 * Identifies which page IDs are affected by a set of new sessions.
 * A page is "affected" if any of its ayahs are counted in the new sessions
 * (per [countedAyahIds]).
 */
fun computeAffectedPageIds(
    newSessions: List<ai.zenvovo.shared.wird.Session>,
    memorizedAyahs: Set<Int>,
    memorizationCutoffs: Map<Int, Long> = emptyMap(),
): Set<Int> {
    val pageIds = mutableSetOf<Int>()
    for (session in newSessions) {
        for (ayahId in countedAyahIds(session, memorizedAyahs, memorizationCutoffs)) {
            // A session covering several pages adds each page; repeats across sessions collapse in
            // the set.
            pageIds.add(Ayah(ayahId).pageNumber())
        }
    }
    return pageIds
}

/**
 * Returns true if any new session has the same date as the stored max date
 * (same-date addition).
 */
fun hasBoundaryDateOverlap(
    meta: SrsMetaData,
    newSessions: List<ai.zenvovo.shared.wird.Session>,
): Boolean {
    // With no stored max date there is no boundary day, so no overlap is reported.
    val boundaryDate = meta.maxDate ?: return false
    // Dates are compared as strings, so both sides must use the same format.
    return newSessions.any { it.date == boundaryDate }
}

/**
 * Reads persisted page SRS records for the affected pages and applies
 * the new sessions as a delta on top.
 *
 * Returns updated page SRS records for affected pages only.
 */
fun computeIncrementalPageRecords(
    db: ai.zenvovo.shared.data.Database,
    affectedPageIds: Set<Int>,
    newSessions: List<ai.zenvovo.shared.wird.Session>,
    memorizedAyahs: Set<Int>,
    fsrs: SrsEngine,
    gradeRubric: GradeRubric,
    pageCoverageThreshold: Double = 1.0,
    memorizationCutoffs: Map<Int, Long> = emptyMap(),
): Map<Int, List<SrsRecord>> {
    // Nothing to apply: an empty map makes the writer store no item states or logs.
    if (affectedPageIds.isEmpty() || newSessions.isEmpty()) return emptyMap()

    val persisted = mutableMapOf<Int, MutableList<SrsRecord>>()
    for (pageId in affectedPageIds) {
        val rows = db.getReviewHistory("page", pageId)
        // Pages without history get no initial state; they stay in affectedPageIds, so any records
        // the replay builds for them are still returned.
        if (rows.isEmpty()) continue
        persisted[pageId] = rows.map { row ->
            val card = wirdJson.decodeFromString(SrsRecordCard.serializer(), row.cardJson)
            val log = wirdJson.decodeFromString(SrsRecordLog.serializer(), row.logJson)
            SrsRecord(card, log)
        }.toMutableList()
    }

    return applyIncrementalPageDelta(
        affectedPageIds = affectedPageIds,
        newSessions = newSessions,
        memorizedAyahs = memorizedAyahs,
        fsrs = fsrs,
        gradeRubric = gradeRubric,
        initialByPage = persisted,
        pageCoverageThreshold = pageCoverageThreshold,
        memorizationCutoffs = memorizationCutoffs,
    )
}

/**
 * Core delta logic.
 *
 * Given: initial SRS state for affected pages and new sessions since the last computation.
 * Computes stats ONLY for the new sessions, then replays those page events into the
 * initial state per affected page.
 */
fun applyIncrementalPageDelta(
    affectedPageIds: Set<Int>,
    newSessions: List<ai.zenvovo.shared.wird.Session>,
    memorizedAyahs: Set<Int>,
    fsrs: SrsEngine,
    gradeRubric: GradeRubric,
    initialByPage: Map<Int, List<SrsRecord>>,
    pageCoverageThreshold: Double = 1.0,
    memorizationCutoffs: Map<Int, Long> = emptyMap(),
): Map<Int, List<SrsRecord>> {
    // Same short-circuit as the caller, so direct callers also get an empty map.
    if (affectedPageIds.isEmpty() || newSessions.isEmpty()) return emptyMap()

    // Compute stats for ONLY the new sessions
    val newStats = computeSessionStats(newSessions, memorizedAyahs, emptyList(), pageCoverageThreshold, memorizationCutoffs)

    // Copy page lists into mutable buffers so the input lists are not modified
    val resultsByPage = LinkedHashMap<Int, MutableList<SrsRecord>>(initialByPage.size)
    for ((pageId, records) in initialByPage) {
        resultsByPage[pageId] = records.toMutableList()
    }

    // Replay stats entries from the new sessions into page results.
    val result = computeSrsResultsFromStats(
        stats = newStats,
        maxSessionUpdatedAt = 0,
        rememorizeLogLength = 0,
        memorizedAyahs = memorizedAyahs,
        fsrs = fsrs,
        gradeRubric = gradeRubric,
        initialByPage = resultsByPage,
        pageCoverageThreshold = pageCoverageThreshold,
    )

    // Return only affected pages
    val updatedPages = mutableMapOf<Int, List<SrsRecord>>()
    for ((pageId, records) in result.byPage) {
        // The replay may return pages beyond the affected set; only affected pages are passed on
        // to be written.
        if (pageId in affectedPageIds) updatedPages[pageId] = records
    }
    return updatedPages
}

/**
 * Short-circuit incremental writer for the page tier.
 *
 * Does NOT delete existing state. It only upserts items for the supplied
 * `pageRecords` and appends their review logs.
 */
fun writeSrsPageStateIncremental(
    db: Database,
    pageRecords: Map<Int, List<SrsRecord>>,
    memorizedAyahs: Set<Int>,
    settingsHash: String,
    algorithmVersion: String,
    memorizedAyahsHash: String,
    rememorizeLogHash: String,
    timezoneId: String,
    fingerprint: SrsSourceFingerprint,
    maxDate: String?,
    rememorizeLogLength: Int,
    now: Long,
    affectedPageIds: Set<Int>,
    todayInProgressCoverage: Map<Int, Double> = emptyMap(),
    progressDate: String? = null,
) {
    val pageMemorizedFraction = computePageFractions(memorizedAyahs)
    val itemStates = mutableListOf<SrsItemStateInput>()
    val reviewLogs = mutableListOf<SrsReviewLogInput>()

    for ((pageNumber, records) in pageRecords) {
        // A page with no records gets neither an item state nor review logs.
        if (records.isEmpty()) continue
        // Records are in replay order, so the last one holds the card after the newest review; the
        // item state is built from it.
        val latest = records.last()
        // frozen is always false here; coverageCrossed is null without a progressDate and 0.0 for
        // pages missing from todayInProgressCoverage.
        itemStates += SrsItemStateInput(
            itemId = pageNumber,
            dueAt = latest.card.due,
            state = latest.card.state.value,
            stability = latest.card.stability,
            difficulty = latest.card.difficulty,
            elapsedDays = latest.card.elapsedDays,
            scheduledDays = latest.card.scheduledDays,
            reps = latest.card.reps,
            lapses = latest.card.lapses,
            lastReviewAt = latest.log.review,
            lastRating = latest.log.rating.value,
            isColdStart = false,
            pageFraction = pageMemorizedFraction[pageNumber],
            todayProgress = if (progressDate != null) (todayInProgressCoverage[pageNumber] ?: 0.0) else null,
            progressDate = progressDate,
            cardJson = wirdJson.encodeToString(SrsRecordCard.serializer(), latest.card),
        )
        // Append all review-log entries for this page
        reviewLogs += buildPageReviewLogInputs(pageNumber, records, "SESSION_PAGE_REVIEW")
    }

    // This may add to the same itemStates list, so it must run after the loop and before the
    // transaction that writes the list.
    appendColdStartProgressItemStates(
        target = itemStates,
        affectedPageIds = affectedPageIds,
        pageRecords = pageRecords,
        todayInProgressCoverage = todayInProgressCoverage,
        pageFractions = pageMemorizedFraction,
        progressDate = progressDate,
    )

    // All writes share one transaction, so the meta row's new fingerprint and VALID status are
    // stored only together with the item states and logs they describe.
    db.transaction {
        for (item in itemStates) db.insertItemState("page", item, updatedAt = now)
        for (log in reviewLogs) db.insertReviewLog("page", log)
        // The fingerprint stored here is the boundary the next canUseIncrementalUpdate compares
        // against.
        db.upsertSrsMeta(scope = "page",
            schemaVersion = 3,
            algorithmVersion = algorithmVersion,
            settingsHash = settingsHash,
            memorizedAyahsHash = memorizedAyahsHash,
            rememorizeLogHash = rememorizeLogHash,
            rememorizeLogSource = "REDUX_JSON",
            timezoneId = timezoneId,
            sessionsCount = fingerprint.sessionsCount,
            sessionsMaxUpdatedAt = fingerprint.maxUpdatedAt,
            sessionsMaxStartedAt = fingerprint.maxStartedAt,
            sessionsBoundaryId = null,
            maxDate = maxDate,
            rememorizeLogLength = rememorizeLogLength,
            status = "VALID",
        )
    }
}

/**
 * Parses a session's date string to its local-day start (millisecond epoch),
 * the lower-bound partition for the cold-start tail-replay path.
 */
fun windowStartMsForDate(dateStr: String): Long {
    // Every review from the start of this local day onward is treated as window and replayed, so a
    // partly stored day is redone as a whole.
    val ld = getLocalDateFromString(dateStr)
    return ld.startOfDay().toEpochMilliseconds()
}

/**
 * Cold-start tail-replay page records: read anchor (pre-window state) per
 * affected page, filter the review history to `reviewAt < windowStartMs`,
 * and replay [windowSessions] to reach post-window state.
 *
 * Affected pages whose anchor is empty start from an empty anchor.
 */
fun computeWindowedPageRecords(
    db: Database,
    affectedPageIds: Set<Int>,
    windowSessions: List<Session>,
    windowStartMs: Long,
    windowRememorizeLog: List<RememorizeLog>,
    memorizedAyahs: Set<Int>,
    fsrs: SrsEngine,
    gradeRubric: GradeRubric,
    pageCoverageThreshold: Double = 1.0,
    memorizationCutoffs: Map<Int, Long> = emptyMap(),
): Map<Int, List<SrsRecord>> {
    val anchorByPage = mutableMapOf<Int, MutableList<SrsRecord>>()
    for (pageId in affectedPageIds) {
        val rows = db.getReviewHistory("page", pageId)
        // Strict less-than puts a review at exactly windowStartMs in the window, matching the
        // writer's DELETE of reviewAt >= windowStartMs, so no row is both kept as anchor and
        // replayed.
        val anchor = rows
            .filter { it.reviewAt < windowStartMs }
            .map { row ->
                val card = wirdJson.decodeFromString(SrsRecordCard.serializer(), row.cardJson)
                val log = wirdJson.decodeFromString(SrsRecordLog.serializer(), row.logJson)
                SrsRecord(card = card, log = log)
            }
            .toMutableList()
        // Pages with no pre-window rows are left out, so their replay starts from an empty state.
        if (anchor.isNotEmpty()) anchorByPage[pageId] = anchor
    }
    return applyWindowedPageReplay(
        affectedPageIds = affectedPageIds,
        windowSessions = windowSessions,
        windowRememorizeLog = windowRememorizeLog,
        memorizedAyahs = memorizedAyahs,
        fsrs = fsrs,
        gradeRubric = gradeRubric,
        anchorByPage = anchorByPage,
        pageCoverageThreshold = pageCoverageThreshold,
        memorizationCutoffs = memorizationCutoffs,
    )
}

/**
 * Core tail-replay logic.
 *
 * Replays [windowSessions] into the [anchorByPage] anchor state for each
 * affected page and returns the post-window per-page records. Pages
 * outside [affectedPageIds] are excluded from the output (same filtering
 * as [applyIncrementalPageDelta]).
 */
fun applyWindowedPageReplay(
    affectedPageIds: Set<Int>,
    windowSessions: List<Session>,
    windowRememorizeLog: List<RememorizeLog>,
    memorizedAyahs: Set<Int>,
    fsrs: SrsEngine,
    gradeRubric: GradeRubric,
    anchorByPage: Map<Int, List<SrsRecord>>,
    pageCoverageThreshold: Double = 1.0,
    memorizationCutoffs: Map<Int, Long> = emptyMap(),
): Map<Int, List<SrsRecord>> {
    // An empty window yields no pages, even when anchors exist.
    if (affectedPageIds.isEmpty() || windowSessions.isEmpty()) return emptyMap()

    // Unlike the delta path, the window's rememorize entries are replayed here, since the tail is
    // rebuilt from its anchor rather than appended to.
    val windowStats = computeSessionStats(
        windowSessions,
        memorizedAyahs,
        windowRememorizeLog,
        pageCoverageThreshold,
        memorizationCutoffs,
    )
    val resultsByPage = LinkedHashMap<Int, MutableList<SrsRecord>>(anchorByPage.size)
    for ((pageId, records) in anchorByPage) {
        resultsByPage[pageId] = records.toMutableList()
    }
    val result = computeSrsResultsFromStats(
        stats = windowStats,
        maxSessionUpdatedAt = 0,
        rememorizeLogLength = 0,
        memorizedAyahs = memorizedAyahs,
        fsrs = fsrs,
        gradeRubric = gradeRubric,
        initialByPage = resultsByPage,
        pageCoverageThreshold = pageCoverageThreshold,
    )
    val updatedPages = mutableMapOf<Int, List<SrsRecord>>()
    for ((pageId, records) in result.byPage) {
        if (pageId in affectedPageIds) updatedPages[pageId] = records
    }
    return updatedPages
}

/**
 * Short-circuit incremental writer for the cold-start tail-replay path.
 *
 * For [clearPageIds]: DELETEs `srs_review_log` rows with
 * `reviewAt >= windowStartMs`, then INSERTs the window-scoped review logs
 * from [pageRecords]. Other pages' review-log rows are untouched, as are
 * anchor-side rows (reviewAt < windowStartMs).
 */
fun writeSrsPageStateWindowed(
    db: Database,
    pageRecords: Map<Int, List<SrsRecord>>,
    clearPageIds: Set<Int>,
    windowStartMs: Long,
    memorizedAyahs: Set<Int>,
    settingsHash: String,
    algorithmVersion: String,
    memorizedAyahsHash: String,
    rememorizeLogHash: String,
    timezoneId: String,
    fingerprint: SrsSourceFingerprint,
    maxDate: String?,
    rememorizeLogLength: Int,
    now: Long,
    todayInProgressCoverage: Map<Int, Double> = emptyMap(),
    progressDate: String? = null,
) {
    val pageMemorizedFraction = computePageFractions(memorizedAyahs)
    val itemStates = mutableListOf<SrsItemStateInput>()
    val reviewLogs = mutableListOf<SrsReviewLogInput>()

    for ((pageNumber, records) in pageRecords) {
        if (records.isEmpty()) continue
        val latest = records.last()
        itemStates += SrsItemStateInput(
            itemId = pageNumber,
            dueAt = latest.card.due,
            state = latest.card.state.value,
            stability = latest.card.stability,
            difficulty = latest.card.difficulty,
            elapsedDays = latest.card.elapsedDays,
            scheduledDays = latest.card.scheduledDays,
            reps = latest.card.reps,
            lapses = latest.card.lapses,
            lastReviewAt = latest.log.review,
            lastRating = latest.log.rating.value,
            isColdStart = false,
            pageFraction = pageMemorizedFraction[pageNumber],
            todayProgress = if (progressDate != null) (todayInProgressCoverage[pageNumber] ?: 0.0) else null,
            progressDate = progressDate,
            cardJson = wirdJson.encodeToString(SrsRecordCard.serializer(), latest.card),
        )
        // Only window-scoped page-review log entries; anchor rows (reviewAt
        // < windowStartMs) stay excluded here and are preserved on disk since
        // the DELETE in the transaction below only removes window-scoped rows.
        val pageInputs = buildPageReviewLogInputs(pageNumber, records, "SESSION_PAGE_REVIEW")
        reviewLogs += pageInputs.filter { it.reviewAt >= windowStartMs }
    }

    // The cleared pages serve as the affected set, the same pages whose window rows are deleted
    // below.
    appendColdStartProgressItemStates(
        target = itemStates,
        affectedPageIds = clearPageIds,
        pageRecords = pageRecords,
        todayInProgressCoverage = todayInProgressCoverage,
        pageFractions = pageMemorizedFraction,
        progressDate = progressDate,
    )

    db.transaction {
        // Clear window-scoped log rows for the given pages only; other
        // pages' rows are untouched. Anchor rows (reviewAt < windowStartMs)
        // are preserved.
        for (pageId in clearPageIds) {
            // Deletes run before the inserts inside the same transaction, so window rows are
            // replaced rather than duplicated, and a failure leaves the old rows in place.
            db.srsReviewLogQueries.deleteByItemFromReviewAt("page", pageId, windowStartMs)
        }
        for (item in itemStates) db.insertItemState("page", item, updatedAt = now)
        for (log in reviewLogs) db.insertReviewLog("page", log)
        db.upsertSrsMeta(scope = "page",
            schemaVersion = 3,
            algorithmVersion = algorithmVersion,
            settingsHash = settingsHash,
            memorizedAyahsHash = memorizedAyahsHash,
            rememorizeLogHash = rememorizeLogHash,
            rememorizeLogSource = "REDUX_JSON",
            timezoneId = timezoneId,
            sessionsCount = fingerprint.sessionsCount,
            sessionsMaxUpdatedAt = fingerprint.maxUpdatedAt,
            sessionsMaxStartedAt = fingerprint.maxStartedAt,
            sessionsBoundaryId = null,
            maxDate = maxDate,
            rememorizeLogLength = rememorizeLogLength,
            status = "VALID",
        )
    }
}
