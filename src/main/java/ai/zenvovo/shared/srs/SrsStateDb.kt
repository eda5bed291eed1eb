/*
 * Keeps a cached SRS scheduling state per scope in the database and decides whether it can still
 * be reused. The settings, memorized ayahs and re-memorize log are each reduced to a short hex
 * string by stableHash. upsertSrsMeta stores those strings under a scope, along with the schema
 * and algorithm versions, the timezone and a fingerprint of the sessions table. isSrsStateValid
 * takes freshly computed values from its caller and compares them one by one against the stored
 * row, then checks the stored fingerprint against a live one. Per-item states and review logs are
 * written separately, and getItemCard rebuilds a card from stored columns plus its JSON.
 */
package ai.zenvovo.shared.srs

import ai.zenvovo.shared.app.Log
import ai.zenvovo.shared.data.Database
import ai.zenvovo.shared.data.SrsItemState
import ai.zenvovo.shared.data.SrsMetaData
import ai.zenvovo.shared.wird.curTZ
import ai.zenvovo.shared.wird.json
import ai.zenvovo.shared.wird.nowMs

import fsrs.State

/**
 * isSrsStateValid rejects any meta row whose stored schemaVersion differs from this, so raising it
 * invalidates every stored scope at once.
 */
const val SRS_SCHEMA_VERSION = 3

/**
 * One of these strings is passed as algorithmVersion. A row stored under the other generation then
 * fails the algorithmVersion check in isSrsStateValid.
 */
const val SRS_ALGORITHM_VERSION_FSRS6 = "fsrs-6/r2"
const val SRS_ALGORITHM_VERSION_LEGACY = "fsrs-4.5/r1"

/** The SRS scope for page-level scheduling. */
const val SRS_SCOPE_PAGE = "page"

// region Algorithm Version Helpers

/**
 * Returns the algorithm version string for a given FSRS generation.
 */
fun srsAlgorithmVersion(useFsrs6: Boolean): String =
    if (useFsrs6) SRS_ALGORITHM_VERSION_FSRS6 else SRS_ALGORITHM_VERSION_LEGACY

/**
 * Platform-independent stable string hash
 * (multiply existing hash by 31, add char value).
 * Returns a hex string.
 */
fun stableHash(s: String): String {
    // Long arithmetic wraps silently on overflow, and a wrapped negative value prints with a
    // leading "-". For example, "ab" gives 0*31+97=97, then 97*31+98=3105, which prints as "c21".
    // An empty string gives "0".
    var hash = 0L
    for (ch in s) {
        hash = hash * 31 + ch.code
    }
    return hash.toString(16)
}

/**
 * Compute a hash of SRS-relevant settings.
 */
fun computeSettingsHash(
    targetRetention: Double,
    maximumIntervalDays: Int,
    weights: List<Double>,
    gradeRubric: GradeRubric,
    enableFuzz: Boolean,
    enableShortTerm: Boolean,
    timezoneId: String,
): String {
    // Every listed setting is part of the string, so changing any one of them changes the hash.
    // Weight order matters as well: [1.0,2.0] and [2.0,1.0] give different strings.
    val str = "r=$targetRetention,m=$maximumIntervalDays,w=${weights.joinToString(",")}," +
        "easy=${gradeRubric.easy},good=${gradeRubric.good},hard=${gradeRubric.hard}," +
        "fuzz=$enableFuzz,st=$enableShortTerm,tz=$timezoneId"
    return stableHash(str)
}

/**
 * Compute a hash of memorized ayahs state.
 */
fun computeMemorizedAyahsHash(
    memorizedAyahs: Set<Int>,
    memorizationCutoffs: Map<Int, Long>,
): String {
    // Sorting makes the result independent of set iteration order, so {5,2} becomes "2,5".
    val ayahs = memorizedAyahs.sorted().joinToString(",")
    // With no cutoffs, only the ayah list is hashed, with no "|" suffix.
    if (memorizationCutoffs.isEmpty()) {
        return stableHash(ayahs)
    }
    // Cutoffs are sorted by key for a stable order. For example, ayahs {2,5} with {3:100} hash the
    // string "2,5|3:100".
    val str = ayahs + "|" +
        memorizationCutoffs.entries.sortedBy { it.key }.joinToString(",") { "${it.key}:${it.value}" }
    return stableHash(str)
}

/**
 * Compute a hash of re-memorize log.
 */
fun computeRememorizeLogHash(rememorizeLog: List<RememorizeLog>): String {
    // Entries keep their list order, so the same entries in a different order give a different
    // hash.
    val str = rememorizeLog.joinToString(";") { "${it.date}:${it.quranId.type}:${it.quranId.id}" }
    return stableHash(str)
}

/**
 * Get the current timezone ID for the Wird timezone (curTZ).
 */
fun currentTimezoneId(): String = curTZ().id

// endregion

// region SQLDelight Internal Queries

fun Database.getSrsSourceFingerprint(): SrsSourceFingerprint {
    // executeAsOne requires exactly one row. A null maxUpdatedAt becomes 0L, and maxStartedAt is
    // passed through as is.
    val row = sessionQueries.selectSrsSourceFingerprint().executeAsOne()
    return SrsSourceFingerprint(
        sessionsCount = row.sessionsCount.toInt(),
        maxUpdatedAt = row.maxUpdatedAt ?: 0L,
        maxStartedAt = row.maxStartedAt,
    )
}

fun Database.getSrsMeta(scope: String): SrsMetaData? =
    srsMetaDataQueries.selectByScope(scope).executeAsOneOrNull()

fun Database.upsertSrsMeta(
    scope: String,
    schemaVersion: Int,
    algorithmVersion: String,
    settingsHash: String,
    memorizedAyahsHash: String,
    rememorizeLogHash: String,
    rememorizeLogSource: String,
    timezoneId: String,
    sessionsCount: Int,
    sessionsMaxUpdatedAt: Long,
    sessionsMaxStartedAt: Long,
    sessionsBoundaryId: String?,
    maxDate: String?,
    rememorizeLogLength: Int,
    status: String,
) {
    val now = nowMs()
    // The existing row is read first so that an existing scope keeps its createdAt while updatedAt
    // becomes now. On the first insert, both timestamps are now.
    val existing = getSrsMeta(scope)
    srsMetaDataQueries.insertOrReplace(
        scope,
        schemaVersion,
        algorithmVersion,
        settingsHash,
        memorizedAyahsHash,
        rememorizeLogHash,
        rememorizeLogSource,
        timezoneId,
        sessionsCount,
        sessionsMaxUpdatedAt,
        sessionsMaxStartedAt,
        sessionsBoundaryId,
        maxDate,
        rememorizeLogLength,
        existing?.createdAt ?: now,
        now,
        status,
    )
}

fun Database.updateSrsStatus(scope: String, status: String) {
    // Only status and its timestamp change; the stored hashes stay as they are. Any status other
    // than VALID makes isSrsStateValid return false.
    srsMetaDataQueries.updateStatus(status, nowMs(), scope)
}

fun Database.isSrsStateValid(
    scope: String,
    settingsHash: String,
    algorithmVersion: String,
    memorizedAyahsHash: String,
    rememorizeLogHash: String,
    timezoneId: String,
): Boolean {
    // The checks run in a fixed order and return at the first mismatch, logging the reason. The
    // sessions fingerprint query runs only after every stored value matches.
    val meta = getSrsMeta(scope)
    if (meta == null) {
        Log.d("🧠SRS", "isSrsStateValid=false: no SRS meta for scope=$scope")
        return false
    }
    if (meta.status != SrsStatus.VALID) {
        Log.d("🧠SRS", "isSrsStateValid=false: status=${meta.status}")
        return false
    }
    if (meta.schemaVersion != SRS_SCHEMA_VERSION) {
        Log.d("🧠SRS", "isSrsStateValid=false: schemaVersion ${meta.schemaVersion}≠$SRS_SCHEMA_VERSION")
        return false
    }
    if (meta.algorithmVersion != algorithmVersion) {
        Log.d("🧠SRS", "isSrsStateValid=false: algorithmVersion ${meta.algorithmVersion}≠$algorithmVersion")
        return false
    }
    if (meta.settingsHash != settingsHash) {
        Log.d("🧠SRS", "isSrsStateValid=false: settingsHash ${meta.settingsHash}≠$settingsHash")
        return false
    }
    if (meta.memorizedAyahsHash != memorizedAyahsHash) {
        Log.d("🧠SRS", "isSrsStateValid=false: memorizedAyahsHash ${meta.memorizedAyahsHash}≠$memorizedAyahsHash")
        return false
    }
    if (meta.rememorizeLogHash != rememorizeLogHash) {
        Log.d("🧠SRS", "isSrsStateValid=false: rememorizeLogHash changed")
        return false
    }
    if (meta.timezoneId != timezoneId) {
        Log.d("🧠SRS", "isSrsStateValid=false: timezoneId ${meta.timezoneId}≠$timezoneId")
        return false
    }
    val fp = getSrsSourceFingerprint()
    // All three must match, so any difference in session count, latest update time or latest start
    // time marks the state invalid. A null latest update time is compared as 0L on both sides.
    val result = meta.sessionsCount == fp.sessionsCount
        && meta.sessionsMaxUpdatedAt == fp.maxUpdatedAt
        && meta.sessionsMaxStartedAt == fp.maxStartedAt
    Log.d("🧠SRS", "isSrsStateValid=$result: meta(count=${meta.sessionsCount}, maxUpd=${meta.sessionsMaxUpdatedAt}, maxStart=${meta.sessionsMaxStartedAt}) vs fp(count=${fp.sessionsCount}, maxUpd=${fp.maxUpdatedAt}, maxStart=${fp.maxStartedAt})")
    return result
}

fun Database.insertItemState(
    itemType: String,
    item: SrsItemStateInput,
    updatedAt: Long,
) {
    // updatedAt comes from the caller and is not taken from nowMs here.
    srsItemStateQueries.insertOrReplace(
        itemType,
        item.itemId,
        item.dueAt,
        item.state,
        item.stability,
        item.difficulty,
        item.elapsedDays,
        item.scheduledDays,
        item.reps,
        item.lapses,
        item.lastReviewAt,
        item.lastRating,
        item.isColdStart,
        item.pageFraction,
        item.todayProgress,
        item.progressDate,
        updatedAt,
        item.cardJson,
    )
}

fun Database.insertReviewLog(itemType: String, log: SrsReviewLogInput) {
    srsReviewLogQueries.insertOrReplace(
        log.id,
        itemType,
        log.itemId,
        log.reviewAt,
        log.ordinal,
        log.rating,
        log.previousState,
        log.nextState,
        log.previousDueAt,
        log.nextDueAt,
        log.stability,
        log.difficulty,
        log.elapsedDays,
        log.scheduledDays,
        log.reps,
        log.lapses,
        log.sourceType,
        log.sourceId,
        log.logJson,
        log.cardJson,
    )
}

fun Database.getAllItemStates(itemType: String): List<SrsItemState> =
    srsItemStateQueries.selectAll(itemType).executeAsList()

/**
 * A stored state number that matches no State falls back to State.New.
 */
fun Database.getItemCard(itemType: String, itemId: Int): SrsRecordCard? =
    srsItemStateQueries.selectCardByItem(itemType, itemId) { state, due_at, stability, difficulty, elapsed_days, scheduled_days, reps, lapses, last_review_at, card_json ->
        val fsrsNoLearningSteps = State.entries.firstOrNull { it.value == state } ?: State.New
        // Learning steps live only in the stored card JSON; unreadable JSON falls back to 0
        val learningSteps = runCatching { json.decodeFromString(SrsRecordCard.serializer(), card_json).learningSteps }
            .getOrDefault(0)
        // learningSteps come from card_json, or are 0 if that JSON cannot be decoded. The other
        // fields come from their columns.
        SrsRecordCard(fsrsNoLearningSteps, due_at, stability, difficulty, elapsed_days, scheduled_days, reps, lapses, last_review_at, learningSteps)
    }.executeAsOneOrNull()

/**
 * Each row carries raw JSON strings; parsing them is left to the caller.
 */
fun Database.getReviewHistory(itemType: String, itemId: Int): List<SrsReviewHistoryRow> =
    srsReviewLogQueries.selectByItem(itemType, itemId) { review_at, card_json, log_json ->
        SrsReviewHistoryRow(review_at, card_json, log_json)
    }.executeAsList()

// endregion
