/*
 * Writes page-level SRS state from computed SrsResults into the database and reads it back.
 * writeSrsPageState hashes the settings, memorized ayahs and rememorize log, then passes them with
 * the stored meta row and session fingerprints to canUseIncrementalUpdate. When that accepts, only
 * pages touched by newer sessions are rewritten; otherwise all page rows and review logs are
 * deleted and reinserted in one transaction that also stores fresh meta marked VALID.
 * getStoredSrsResults reverses the write by decoding each page's stored card and log JSON.
 */
package ai.zenvovo.shared.srs

import ai.zenvovo.shared.data.Database
import ai.zenvovo.shared.getMmdMemorizationSessionsAfterStartedAt
import ai.zenvovo.shared.getSrsSourceFingerprintAtBoundary
import ai.zenvovo.shared.wird.Page
import ai.zenvovo.shared.wird.ayahRange
import ai.zenvovo.shared.wird.fractionOfPage
import ai.zenvovo.shared.wird.json
import ai.zenvovo.shared.wird.maxId
import ai.zenvovo.shared.wird.minId
import ai.zenvovo.shared.wird.newPage
import ai.zenvovo.shared.wird.newQuranRange
import ai.zenvovo.shared.wird.nowMs
import fsrs.State
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

/**
 * Every query, delete and meta row in this file is keyed by this item type, so each operation is
 * scoped to page items.
 */
const val ITEM_TYPE_PAGE = "page"

/**
 * Fraction of each page covered by memorized ayahs (1.0 when every ayah of the page is memorized).
 */
fun computePageFractions(memorizedAyahs: Set<Int>): Map<Int, Double> =
    newQuranRange(newPage(Page::class.minId()), newPage(Page::class.maxId())).associate { page ->
        val id = page.id
        // A partly memorized page sums the fractions of its memorized ayahs, e.g. two of four
        // ayahs worth 0.25 each gives 0.5. A fully memorized page is set to exactly 1.0 rather
        // than a floating-point sum.
        val ayahs = page.ayahRange()
        val fraction = if (ayahs.any { it.id !in memorizedAyahs }) {
            ayahs.sumOf { if (it.id in memorizedAyahs) it.fractionOfPage() else 0.0 }
        } else {
            1.0
        }
        id to fraction
    }

/**
 * Build full SrsItemState rows for the page SRS store.
 */
fun buildItemStateInputs(
    srsResults: SrsResults,
    pageFractions: Map<Int, Double>,
    progressDate: String? = null,
): List<SrsItemStateInput> {
    val inputs = mutableListOf<SrsItemStateInput>()
    val todayCoverage = srsResults.todayInProgressCoverage
    for ((itemId, records) in srsResults.byPage) {
        // Pages with no records get no row here. getStoredSrsResults fills every page with an
        // empty list, so those pages are skipped.
        if (records.isEmpty()) continue
        // The last record is taken as the current card, so records must be in review order, as
        // buildPageReviewLogInputs also assumes.
        val lastRecord = records.last()
        val card = lastRecord.card
        // todayProgress is null when no progressDate is given; otherwise it is today's coverage,
        // or 0.0 for pages absent from it.
        inputs += SrsItemStateInput(
            itemId = itemId,
            dueAt = card.due,
            state = card.state.value,
            stability = card.stability,
            difficulty = card.difficulty,
            elapsedDays = card.elapsedDays,
            scheduledDays = card.scheduledDays,
            reps = card.reps,
            lapses = card.lapses,
            lastReviewAt = lastRecord.log.review,
            lastRating = lastRecord.log.rating.value,
            isColdStart = false,
            pageFraction = pageFractions[itemId],
            todayProgress = if (progressDate != null) todayCoverage[itemId] ?: 0.0 else null,
            progressDate = progressDate,
            cardJson = json.encodeToString(card),
        )
    }

    // Cold-start items (no real review records)
    for (itemIdLong in srsResults.coldStartPages) {
        // Cold-start pages have no review records and get a New-state placeholder row instead.
        val itemId = itemIdLong.toInt()
        inputs += buildColdStartItemStateInput(itemId, pageFractions, todayCoverage, progressDate)
    }

    return inputs
}

fun buildColdStartItemStateInput(
    pageId: Int,
    pageFractions: Map<Int, Double>,
    todayInProgressCoverage: Map<Int, Double>,
    progressDate: String?,
): SrsItemStateInput {
    // The placeholder card holds the same zeroed New state as the row columns, so its cardJson
    // agrees with them.
    val coldCard = SrsRecordCard(State.New, 0L, 0.0, 0.0, 0.0, 0.0, 0, 0, null)
    return SrsItemStateInput(
        itemId = pageId,
        dueAt = 0L,
        state = State.New.value,
        stability = 0.0,
        difficulty = 0.0,
        elapsedDays = 0.0,
        scheduledDays = 0.0,
        reps = 0,
        lapses = 0,
        lastReviewAt = null,
        lastRating = null,
        isColdStart = true,
        pageFraction = pageFractions[pageId],
        todayProgress = if (progressDate != null) todayInProgressCoverage[pageId] ?: 0.0 else null,
        progressDate = progressDate,
        cardJson = json.encodeToString(coldCard),
    )
}

fun appendColdStartProgressItemStates(
    target: MutableList<SrsItemStateInput>,
    affectedPageIds: Set<Int>,
    pageRecords: Map<Int, List<SrsRecord>>,
    todayInProgressCoverage: Map<Int, Double>,
    pageFractions: Map<Int, Double>,
    progressDate: String?,
) {
    // Without a progress date there is no today progress to store, so nothing is appended.
    if (progressDate == null) return

    for (itemIdLong in affectedPageIds) {
        val itemId = itemIdLong.toInt()
        // Only pages with coverage today and no review records get a cold-start row; pages that
        // have records are skipped.
        if (!todayInProgressCoverage.containsKey(itemId)) continue
        if (pageRecords[itemId].isNullOrEmpty()) {
            target += buildColdStartItemStateInput(
                pageId = itemId,
                pageFractions = pageFractions,
                todayInProgressCoverage = todayInProgressCoverage,
                progressDate = progressDate,
            )
        }
    }
}

/**
 * Page, review time and ordinal together keep two reviews at the same millisecond distinct, e.g.
 * page 5, reviewAt 1000, ordinal 2 gives "page_5_1000_2".
 */
fun reviewLogId(pageId: Int, reviewAt: Long, ordinal: Int): String =
    "page_${pageId}_${reviewAt}_$ordinal"

fun buildPageReviewLogInputs(
    pageId: Int,
    records: List<SrsRecord>,
    sourceType: String,
): List<SrsReviewLogInput> {
    // Holds the card from the prior record, so each log stores the state and due transition; the
    // first log has null previous values.
    var previousCard: SrsRecordCard? = null
    return records.mapIndexed { ordinal, record ->
        val card = record.card
        val log = record.log
        val input = SrsReviewLogInput(
            id = reviewLogId(pageId, log.review, ordinal),
            itemId = pageId,
            reviewAt = log.review,
            ordinal = ordinal,
            rating = log.rating.value,
            previousState = previousCard?.state?.value,
            nextState = card.state.value,
            previousDueAt = previousCard?.due,
            nextDueAt = card.due,
            stability = card.stability,
            difficulty = card.difficulty,
            elapsedDays = card.elapsedDays,
            scheduledDays = card.scheduledDays,
            reps = card.reps,
            lapses = card.lapses,
            sourceType = sourceType,
            sourceId = null,
            logJson = json.encodeToString(log),
            cardJson = json.encodeToString(card),
        )
        // Updated only after the input is built, so the next record sees this card as its previous
        // one.
        previousCard = card
        input
    }
}

/**
 * Every log from a full rebuild is tagged MIGRATION_REBUILD and has no sourceId.
 */
fun buildReviewLogInputs(srsResults: SrsResults): List<SrsReviewLogInput> =
    srsResults.byPage.flatMap { (pageId, records) ->
        buildPageReviewLogInputs(pageId, records, sourceType = "MIGRATION_REBUILD")
    }

fun writeSrsPageState(
    db: Database,
    srsResults: SrsResults,
    fingerprint: SrsSourceFingerprint,
    memorizedAyahs: Set<Int>,
    memorizationCutoffs: Map<Int, Long>,
    rememorizeLog: List<RememorizeLog>,
    targetRetention: Double,
    maximumIntervalDays: Int,
    weights: List<Double>,
    gradeRubric: GradeRubric,
    enableFuzz: Boolean,
    enableShortTerm: Boolean,
    useFsrs6: Boolean,
    inProgressDate: String? = null,
): Boolean {
    // These values describe every input that shapes the schedules. The rebuild path stores them in
    // meta, and later calls compare them through canUseIncrementalUpdate.
    val algoVersion = srsAlgorithmVersion(useFsrs6)
    val timezone = currentTimezoneId()
    val settingsHash = computeSettingsHash(
        targetRetention, maximumIntervalDays, weights, gradeRubric,
        enableFuzz, enableShortTerm, timezone
    )
    val memorizedAyahsHash = computeMemorizedAyahsHash(memorizedAyahs, memorizationCutoffs)
    val rememorizeLogHash = computeRememorizeLogHash(rememorizeLog)

    val now = nowMs()

    val existingMeta = db.getSrsMeta(ITEM_TYPE_PAGE)
    if (existingMeta != null && canUseIncrementalUpdate(
            existingMeta, fingerprint,
            db.getSrsSourceFingerprintAtBoundary(existingMeta.sessionsMaxStartedAt),
            settingsHash, algoVersion, memorizedAyahsHash, rememorizeLogHash,
            timezone
        )
    ) {
        // Sessions started after the stored boundary decide which pages are affected; only those
        // pages' records are passed on.
        val newSessions = db.getMmdMemorizationSessionsAfterStartedAt(existingMeta.sessionsMaxStartedAt)
        val affectedPageIds = computeAffectedPageIds(newSessions, memorizedAyahs, memorizationCutoffs)
        val affectedPageRecords = srsResults.byPage.filterKeys { it in affectedPageIds }
        writeSrsPageStateIncremental(
            db, affectedPageRecords, memorizedAyahs,
            settingsHash, algoVersion, memorizedAyahsHash, rememorizeLogHash, timezone,
            fingerprint, srsResults.maxDate, srsResults.rememorizeLogLength, now,
            affectedPageIds, srsResults.todayInProgressCoverage, inProgressDate
        )
        // true means the incremental path ran; the full rebuild below returns false.
        return true
    }

    // The status is set before the work starts. An exception replaces it with FAILED, and success
    // replaces it with VALID through the meta upsert.
    db.updateSrsStatus(ITEM_TYPE_PAGE, "REBUILDING")
    try {
        val pageFractions = computePageFractions(memorizedAyahs)
        val itemStates = buildItemStateInputs(srsResults, pageFractions, inProgressDate)
        val reviewLogs = buildReviewLogInputs(srsResults)

        // Delete, insert and meta upsert run in one transaction, so the tables never hold a mix of
        // old and new page rows.
        db.transaction {
            db.srsItemStateQueries.deleteAllByItemType(ITEM_TYPE_PAGE)
            for (input in itemStates) {
                db.insertItemState(ITEM_TYPE_PAGE, input, now)
            }
            db.srsReviewLogQueries.deleteAllByItemType(ITEM_TYPE_PAGE)
            for (input in reviewLogs) {
                db.insertReviewLog(ITEM_TYPE_PAGE, input)
            }
            db.upsertSrsMeta(ITEM_TYPE_PAGE, 3,
                algoVersion, settingsHash,
                memorizedAyahsHash, rememorizeLogHash, "REDUX_JSON",
                timezone,
                fingerprint.sessionsCount, fingerprint.maxUpdatedAt, fingerprint.maxStartedAt,
                null,
                srsResults.maxDate,
                srsResults.rememorizeLogLength,
                "VALID"
            )
        }
        return false
    } catch (e: Exception) {
        // A failure while recording FAILED is swallowed, so the original exception is what gets
        // rethrown.
        try {
            db.updateSrsStatus(ITEM_TYPE_PAGE, "FAILED")
        } catch (ignored: Exception) {
            // Best-effort
        }
        throw e
    }
}

/**
 * Load page SRS results from the stored SRS tables.
 */
fun Database.getStoredSrsResults(): SrsResults? {
    val meta = getSrsMeta(ITEM_TYPE_PAGE) ?: return null

    val itemStates = getAllItemStates(ITEM_TYPE_PAGE)

    // A FAILED status with no rows yields null, but a FAILED status that still has rows returns
    // those rows.
    if (meta.status == "FAILED" && itemStates.isEmpty()) return null

    val byPage = mutableMapOf<Int, MutableList<SrsRecord>>()
    val coldStartPages = mutableListOf<Int>()

    for (item in itemStates) {
        val pageId = item.itemId
        if (item.isColdStart) {
            coldStartPages += pageId
        } else {
            // Each non-cold-start page issues its own history query and decodes the stored card
            // and log JSON into records.
            val log = getReviewHistory(ITEM_TYPE_PAGE, pageId).map { row ->
                val card = json.decodeFromString<SrsRecordCard>(row.cardJson)
                val recordLog = json.decodeFromString<SrsRecordLog>(row.logJson)
                SrsRecord(card, recordLog)
            }
            byPage[pageId] = log.toMutableList()
        }
    }

    // Every page in the Quran range gets an entry, empty when it has no records, so byPage covers
    // the full range; byAyah is left empty.
    val allPageIds = newQuranRange(newPage(Page::class.minId()), newPage(Page::class.maxId())).map { it.id }
    for (id in allPageIds) {
        if (byPage[id] == null) byPage[id] = mutableListOf()
    }

    // The metadata fields come from the stored meta row, not from recomputed sources.
    return SrsResults(
        byPage = byPage,
        byAyah = emptyMap(),
        coldStartPages = coldStartPages,
        maxSessionUpdatedAt = meta.sessionsMaxUpdatedAt,
        maxDate = meta.maxDate,
        rememorizeLogLength = meta.rememorizeLogLength,
        createdAt = meta.createdAt,
        updatedAt = meta.updatedAt,
    )
}
