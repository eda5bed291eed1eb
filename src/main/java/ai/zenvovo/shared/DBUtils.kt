/*
 * Wires the SQLDelight `Database` to column adapters and provides extension functions that read
 * and write sessions, mistakes, spot tests, wirds and cached wird iteration results. Int columns
 * go through `IntColumnAdapter`, enums are stored by name through `EnumColumnAdapter`, and
 * structured values are stored as JSON text through `JsonColumnAdapter`. Queries that join
 * sessions with mistakes return one row per session and mistake pair. Each row is mapped to a
 * `Pair` by `mapSessionWithMistakes` or `mapSessionWithMistakesWithoutText`, and `asSessions` then
 * merges the pairs back into one `Session` per id. Multi-row writes run inside `writeTx`, so a
 * batch is stored together or not at all. The iteration cache checks pass the same wird settings,
 * iteration window and start of today to their queries, and `cacheWirdSessions` rewrites both
 * cache tables together.
 */
package ai.zenvovo.shared

import ai.zenvovo.shared.data.AyahStatsCheckpoint
import ai.zenvovo.shared.data.CachedWirdIteration
import ai.zenvovo.shared.data.CachedWirdSession
import ai.zenvovo.shared.data.Database
import ai.zenvovo.shared.data.Mistake
import ai.zenvovo.shared.data.QuranIdStats
import ai.zenvovo.shared.data.SrsItemState
import ai.zenvovo.shared.data.SrsMetaData
import ai.zenvovo.shared.data.SrsReviewLog
import ai.zenvovo.shared.session.StreakInfo
import ai.zenvovo.shared.srs.SrsSourceFingerprint
import ai.zenvovo.shared.wird.Action
import ai.zenvovo.shared.wird.AyahStats
import ai.zenvovo.shared.wird.IdType
import ai.zenvovo.shared.wird.MistakeFromApi
import ai.zenvovo.shared.wird.MistakeType
import ai.zenvovo.shared.wird.Position
import ai.zenvovo.shared.wird.QuranQuantity
import ai.zenvovo.shared.wird.QuranRef
import ai.zenvovo.shared.wird.RecitationMode
import ai.zenvovo.shared.wird.RecitationSessionMistake
import ai.zenvovo.shared.wird.Schedule
import ai.zenvovo.shared.wird.Session
import ai.zenvovo.shared.wird.SessionStatus
import ai.zenvovo.shared.wird.SessionType
import ai.zenvovo.shared.wird.SpotTest
import ai.zenvovo.shared.wird.Wird
import ai.zenvovo.shared.wird.WirdCalculationResult
import ai.zenvovo.shared.wird.WirdEditHistory
import ai.zenvovo.shared.wird.WirdIteration
import ai.zenvovo.shared.wird.WirdSession
import ai.zenvovo.shared.wird.WirdSettings
import ai.zenvovo.shared.wird.daysBetween
import ai.zenvovo.shared.wird.json
import ai.zenvovo.shared.wird.nowMs
import ai.zenvovo.shared.wird.startOfToday

import app.cash.sqldelight.ColumnAdapter
import app.cash.sqldelight.EnumColumnAdapter
import app.cash.sqldelight.adapter.primitive.IntColumnAdapter
import app.cash.sqldelight.db.SqlDriver

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonUnquotedLiteral
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * The generated `Database` constructor takes one `Adapter` per table that has custom column types.
 * A column added to the schema with such a type needs its adapter added here, or the code no
 * longer compiles.
 */
@Suppress("LongMethod")
fun createDatabase(driver: SqlDriver): Database {
    // The table classes `AyahStats`, `Session`, `SpotTest` and `Wird` share their names with
    // imported domain types, so they are written fully qualified. The `AyahStats` imported from
    // the wird package is a different type from the table row type here.
    return Database(
        driver,
        ai.zenvovo.shared.data.AyahStats.Adapter(
            idAdapter = IntColumnAdapter,
            wordCountAdapter = IntColumnAdapter,
            readCountAdapter = IntColumnAdapter,
            reviewCountAdapter = IntColumnAdapter,
            mistakeCountAdapter = IntColumnAdapter,
            mistakeWordCountAdapter = IntColumnAdapter,
            reviewDatesAdapter = JsonColumnAdapter<List<String>>(),
            reviewTimesAdapter = JsonColumnAdapter<List<Long>>(),
            mistakeCountsAdapter = JsonColumnAdapter<List<Int>>(),
            mistakeWordCountsAdapter = JsonColumnAdapter<List<Int>>(),
            reviewGapsDaysAdapter = JsonColumnAdapter<List<Int>>()
        ),
        AyahStatsCheckpoint.Adapter(
            ayahStatsJsonAdapter = JsonColumnAdapter<Map<Int, ai.zenvovo.shared.stats.AyahStats>>(),
            sessionsCountAdapter = IntColumnAdapter
        ),
        CachedWirdIteration.Adapter(
            sessionsCountAdapter = IntColumnAdapter,
            ayahStatsAdapter = JsonColumnAdapter<List<AyahStats?>>()
        ),
        CachedWirdSession.Adapter(
            idxAdapter = IntColumnAdapter,
            statusAdapter = EnumColumnAdapter<SessionStatus>(),
            wirdSessionJsonAdapter = JsonColumnAdapter<WirdSession>()
        ),
        Mistake.Adapter(
            mistakeTypeAdapter = EnumColumnAdapter<MistakeType>(),
            positionsAdapter = JsonColumnAdapter<List<Position>>(),
            ayahAdapter = IntColumnAdapter,
            stateIndexStartAdapter = IntColumnAdapter,
            stateIndexEndAdapter = IntColumnAdapter,
            startTimeMsAdapter = IntColumnAdapter,
            endTimeMsAdapter = IntColumnAdapter,
            correctedUpToWordNumberAdapter = IntColumnAdapter
        ),
        QuranIdStats.Adapter(
            idAdapter = IntColumnAdapter,
            typeAdapter = EnumColumnAdapter<IdType>(),
            readCountAdapter = IntColumnAdapter,
            reviewCountAdapter = IntColumnAdapter,
            mistakeCountAdapter = IntColumnAdapter,
            mistakeWordCountAdapter = IntColumnAdapter
        ),
        ai.zenvovo.shared.data.Session.Adapter(
            sessionTypeAdapter = EnumColumnAdapter<SessionType>(),
            startSurahNumberAdapter = IntColumnAdapter,
            startAyahNumberAdapter = IntColumnAdapter,
            endSurahNumberAdapter = IntColumnAdapter,
            endAyahNumberAdapter = IntColumnAdapter,
            hasanatAdapter = IntColumnAdapter,
            recitationModeAdapter = EnumColumnAdapter<RecitationMode>()
        ),
        ai.zenvovo.shared.data.SpotTest.Adapter(
            settingsAdapter = JsonColumnAdapter<JsonObject>(),
            stateAdapter = JsonColumnAdapter<JsonObject>(),
            roundScoresAdapter = JsonColumnAdapter<List<Boolean>>()
        ),
        SrsItemState.Adapter(
            itemIdAdapter = IntColumnAdapter,
            stateAdapter = IntColumnAdapter,
            repsAdapter = IntColumnAdapter,
            lapsesAdapter = IntColumnAdapter,
            lastRatingAdapter = IntColumnAdapter
        ),
        SrsMetaData.Adapter(
            schemaVersionAdapter = IntColumnAdapter,
            sessionsCountAdapter = IntColumnAdapter,
            rememorizeLogLengthAdapter = IntColumnAdapter
        ),
        SrsReviewLog.Adapter(
            itemIdAdapter = IntColumnAdapter,
            ordinalAdapter = IntColumnAdapter,
            ratingAdapter = IntColumnAdapter,
            previousStateAdapter = IntColumnAdapter,
            nextStateAdapter = IntColumnAdapter,
            repsAdapter = IntColumnAdapter,
            lapsesAdapter = IntColumnAdapter
        ),
        ai.zenvovo.shared.data.Wird.Adapter(
            actionAdapter = EnumColumnAdapter<Action>(),
            quantityAdapter = JsonColumnAdapter<QuranQuantity>(),
            rangeAdapter = JsonColumnAdapter<QuranRef>(),
            scheduleAdapter = JsonColumnAdapter<Schedule>(),
            settingsAdapter = JsonColumnAdapter<WirdSettings>(),
            iterationsAdapter = JsonColumnAdapter<List<WirdIteration>>(),
            editHistoryAdapter = JsonColumnAdapter<List<WirdEditHistory>>()
        )
    )
}

/**
 * Column adapter that stores a value of type [T] as JSON text.
 */
inline fun <reified T : Any> JsonColumnAdapter(): ColumnAdapter<T, String> = object : ColumnAdapter<T, String> {
    // The reified `T` lets `decodeFromString` pick the serializer for the full generic type at
    // each call site, such as `List<Int>` or `Map<Int, AyahStats>`. Text that does not match `T`
    // makes kotlinx.serialization throw when the row is read.
    override fun decode(databaseValue: String): T =
        json.decodeFromString<T>(databaseValue)

    // Encoding and decoding both use the shared `json` instance, so a value written here reads
    // back under the same configuration. Changing that configuration affects every JSON column
    // already stored.
    override fun encode(value: T): String =
        json.encodeToString<T>(value)
}

/**
 * With `noEnclosing = false`, a `writeTx` called inside another transaction joins the outer one
 * instead of failing. The block runs with this `Database` as its receiver, so query objects can be
 * used directly. An exception thrown in the block rolls back the whole transaction.
 */
fun Database.writeTx(block: Database.() -> Unit) = transaction(noEnclosing = false) { block(this@writeTx) }

/**
 * `executeAsOneOrNull` gives null when the query returns no row, and `?.MAX` gives null when the
 * aggregate itself is null. Both cases reach the caller as null.
 */
fun Database.latestSyncedSessionUpdatedAt(): Long? =
    sessionQueries.selectLatestSyncedUpdatedAt().executeAsOneOrNull()?.MAX

/**
 * Same rule for spot tests: null when there is no row or the `MAX` value is null.
 */
fun Database.latestSyncedSpotTestUpdatedAt(): Long? =
    spotTestQueries.selectLatestSyncedUpdatedAt().executeAsOneOrNull()?.MAX

/**
 * Returns all sessions with their mistakes attached.
 */
fun Database.getSessionsWithMistakes(): List<Session> {
    // The joined query yields one row per mistake, plus one row with null mistake columns for a
    // session without mistakes. `asSessions` folds those rows back into one `Session` per id.
    return sessionQueries.selectAllWithMistakes(::mapSessionWithMistakes).executeAsList()
        .asSessions()
}

/**
 * `asSessions` groups with `groupBy`, which keeps the order in which each id first appears.
 * Because of that, the oldest-first order from the query survives the merge.
 */
fun Database.selectRecitationSessionsOldestFirstWithMistakes(): List<Session> {
    return sessionQueries.selectRecitationSessionsOldestFirstWithMistakes(
        ::mapSessionWithMistakes
    ).executeAsList().asSessions()
}

/**
 * The timestamp is bound straight into the query, which decides which sessions count as after it.
 * The rows are merged per session as above, with their order kept.
 */
fun Database.selectRecitationSessionsOldestFirstWithMistakesAfterTimestamp(timestamp: Long): List<Session> {
    return sessionQueries.selectRecitationSessionsOldestFirstWithMistakesAfterTimestamp(
        timestamp, ::mapSessionWithMistakes
    ).executeAsList().asSessions()
}

/**
 * Which checkpoint is valid for `manualEntriesHash` is decided in the query. The result is null
 * when the query returns no row, and `executeAsOneOrNull` throws if it returns more than one.
 */
fun Database.getLatestValidCheckpoint(manualEntriesHash: Long): AyahStatsCheckpoint? {
    val checkpoint = ayahStatsCheckpointQueries.selectLatestValidCheckpoint(manualEntriesHash)
        .executeAsOneOrNull()
    return checkpoint
}

/**
 * Returns memorization sessions with their mistakes (if any) joined, sorted newest-first.
 */
fun Database.getMemorizationSessionsWithMistakesNewestFirst(): List<Session> {
    // This query has no transcript columns, so the rows go through
    // `mapSessionWithMistakesWithoutText`. As a result, every attached mistake carries empty
    // transcripts.
    return sessionQueries.selectMemorizationSessionsWithMistakesNewestFirst(
        ::mapSessionWithMistakesWithoutText
    ).executeAsList().asSessions()
}

/**
 * Returns MMD memorization sessions with their mistakes, oldest-first.
 */
fun Database.getMmdMemorizationSessionsWithMistakesOldestFirst(): List<Session> {
    // Same mapping as the newest-first variant; only the query's filter and ordering differ, and
    // `asSessions` keeps that ordering.
    return sessionQueries.selectMmdMemorizationSessionsWithMistakesOldestFirst(
        ::mapSessionWithMistakesWithoutText
    ).executeAsList().asSessions()
}

/**
 * Returns MMD memorization sessions with their mistakes started after [boundaryStartedAt],
 * oldest-first.
 */
fun Database.getMmdMemorizationSessionsAfterStartedAt(boundaryStartedAt: Long): List<Session> {
    // `boundaryStartedAt` is passed to the query unchanged; whether the boundary itself is
    // included is decided in SQL.
    return sessionQueries.selectMmdMemorizationSessionsWithMistakesAfterStartedAt(
        boundaryStartedAt, ::mapSessionWithMistakesWithoutText
    ).executeAsList().asSessions()
}

/**
 * Reads the session count and latest timestamps at [boundaryStartedAt] as an SRS source
 * fingerprint; a missing update timestamp becomes 0.
 */
fun Database.getSrsSourceFingerprintAtBoundary(boundaryStartedAt: Long): SrsSourceFingerprint =
    sessionQueries.selectSrsSourceFingerprintAtBoundary(boundaryStartedAt)
        .executeAsOne()
        .let {
            // The session count comes back as a `Long` and is narrowed to `Int`. `maxUpdatedAt`
            // falls back to 0 when null, so with no matching sessions the fingerprint has count 0
            // and `maxUpdatedAt` 0. `maxStartedAt` is passed through as the query returns it.
            SrsSourceFingerprint(
                sessionsCount = it.sessionsCount.toInt(),
                maxUpdatedAt = it.maxUpdatedAt ?: 0L,
                maxStartedAt = it.maxStartedAt
            )
        }

/**
 * Uses the mapper that keeps transcripts, so these sessions carry their full mistake text.
 */
fun Database.getUnsyncedSessionsWithMistakes(): List<Session> {
    return sessionQueries.selectUnsyncedWithMistakes(::mapSessionWithMistakes)
        .executeAsList()
        .asSessions()
}

/**
 * Spot tests have no joined rows, so each table row becomes exactly one domain `SpotTest`.
 */
fun Database.getUnsyncedSpotTests(): List<SpotTest> {
    return spotTestQueries.selectUnsynced().executeAsList().asSpotTests()
}

/**
 * `mapSession` ignores mistake columns, and `Session` is built without a `mistakes` argument.
 * These sessions therefore carry no loaded mistakes, and no `asSessions` merge is needed.
 */
fun Database.getActiveQuranSessions(): List<Session> {
    return sessionQueries.selectActiveSessions(::mapSession).executeAsList()
}

/**
 * Both bounds go to the query by name; whether each end is inclusive is decided in SQL.
 */
fun Database.getActiveSessionsWithinTimestampRange(
    startTimestamp: Long,
    endTimestamp: Long
): List<Session> {
    return sessionQueries.selectActiveSessionsWithinTimestampRange(
        startTimestamp = startTimestamp,
        endTimestamp = endTimestamp,
        mapper = ::mapSession
    ).executeAsList()
}

/**
 * Returns null when no unsynced session exists; `executeAsOneOrNull` throws if the query returns
 * more than one row.
 */
fun Database.getLastUpdatedUnsyncedQuranSession(): Session? {
    return sessionQueries.selectLastUpdatedUnsyncedQuranSession(
        ::mapSession
    ).executeAsOneOrNull()
}

/**
 * `date` must use the same text format as the stored session dates. Both `daysBetween` and the
 * exact `contains` check in `foldStreakInfo` compare against it.
 */
fun Database.getStreakInfo(date: String): StreakInfo =
    foldStreakInfo(sessionQueries.selectDistinctSessionDates().executeAsList(), date)

/**
 * Computes streak statistics from distinct session dates ordered newest-first.
 * Gaps between dates are computed with [daysBetween].
 */
internal fun foldStreakInfo(datesNewestFirst: List<String>, today: String): StreakInfo {
    // With no dates there is no run at all, so every field is zero or false.
    if (datesNewestFirst.isEmpty()) {
        return StreakInfo(currentStreak = 0, longestStreak = 0, hasSessionToday = false)
    }

    // `currentRun` counts days in the run being scanned, and `maxRun` holds the longest run closed
    // so far. Both start at 1 because the newest date alone is a run of one day.
    var currentRun = 1L
    var maxRun = 1L
    var firstRun = 0L // run of the most-recent streak (set at first gap)

    // Each step compares an older date `i` with the next newer date `i - 1`. A difference of
    // exactly 1 day extends the run. Any other value, including 0 or a negative number, closes it.
    for (i in 1..<datesNewestFirst.size) {
        val diff = daysBetween(datesNewestFirst[i], datesNewestFirst[i - 1])
        // Example: days 10, 9, 8 give differences 1 and 1, so `currentRun` rises from 1 to 3.
        if (diff == 1) {
            currentRun++
        } else {
            // The newest run is scanned first, so the first gap fixes its length. Later gaps
            // cannot overwrite it because `firstRun` is no longer 0.
            if (firstRun == 0L) firstRun = currentRun
            if (currentRun > maxRun) maxRun = currentRun
            currentRun = 1L
        }
    }

    // Finalize last run
    if (firstRun == 0L) firstRun = currentRun
    // The oldest run is never closed by a gap inside the loop, so it must be compared here or it
    // can't count as the maximum. Example: days 10, 9, 8, 5, 4 newest-first give runs 3 and 2.
    // firstRun = 3, maxRun = 3, and with today = day 11 the gap is 1, so currentStreak = 3 and
    // hasSessionToday is false.
    if (currentRun > maxRun) maxRun = currentRun

    // Current streak valid only if practiced today or yesterday
    val gapFromToday = daysBetween(datesNewestFirst.first(), today)
    // Any gap of 1 or less keeps the newest run as the current streak. A larger gap means the
    // streak is broken and reports 0, while longestStreak still keeps the longest run.
    val currentStreak = if (gapFromToday <= 1) firstRun else 0L

    // `hasSessionToday` is an exact text match on `today` and does not depend on the gap check.
    // Example: dates ["day 10"] with `today` = day 10 give runs of 1, gap 0, `currentStreak` = 1,
    // `longestStreak` = 1 and `hasSessionToday` true. A newest date later than `today` gives a
    // negative gap, which also keeps the streak.
    return StreakInfo(
        currentStreak = currentStreak,
        longestStreak = maxRun,
        hasSessionToday = datesNewestFirst.contains(today)
    )
}

/**
 * The iteration window, the wird's action text from `toString()` and its include flags are all
 * bound into one query. Which session types count toward the wird is decided in SQL from these
 * values.
 */
fun Database.getWirdSessions(
    wird: Wird,
    iteration: WirdIteration
): List<Session> {
    return sessionQueries.selectWirdSessions(
        iterationStartedAt = iteration.startedAt,
        iterationEndedAt = iteration.endedAt,
        includeRecitation = wird.settings.includeRecitation,
        action = wird.action.toString(),
        includeOffPlatform = wird.settings.includeOffPlatform,
        includeReading = wird.settings.includeReading,
        includeListening = wird.settings.includeListening,
        mapper = ::mapSession
    ).executeAsList()
}

/**
 * Returns, for each session in a wird iteration, the set of ayahs with mistakes.
 */
fun Database.getWirdMistakeAyahs(
    wird: Wird,
    iteration: WirdIteration
): Map<String, Set<Int>> {
    // Same filter parameters as `getWirdSessions`, so both see the same set of sessions. Each row
    // holds one session id and one ayah.
    val rows = sessionQueries.selectWirdMistakeAyahs(
        iterationStartedAt = iteration.startedAt,
        iterationEndedAt = iteration.endedAt,
        includeRecitation = wird.settings.includeRecitation,
        action = wird.action.toString(),
        includeOffPlatform = wird.settings.includeOffPlatform,
        includeReading = wird.settings.includeReading,
        includeListening = wird.settings.includeListening
    ).executeAsList()
    // Rows are grouped by session, and each ayah list becomes a set, which drops duplicates.
    // Example: rows (s1, 5), (s1, 5), (s1, 7), (s2, 3) give {s1: {5, 7}, s2: {3}}. Sessions
    // without mistake rows are absent from the map.
    return rows.groupBy({ it.sessionId }, { it.ayah }).mapValues { it.value.toHashSet() }
}

/**
 * Every row in the table is converted, archived and deleted ones included.
 */
fun Database.getAllWirds(): List<Wird> {
    return wirdQueries.selectAll().executeAsList().asWirds()
}

/**
 * Which wirds count as active is decided by the `selectActive` query.
 */
fun Database.getActiveWirds(): List<Wird> {
    return wirdQueries.selectActive().executeAsList().asWirds()
}

/**
 * Which wirds count as unsynced is decided by the `selectUnsynced` query.
 */
fun Database.getUnsyncedWirds(): List<Wird> {
    return wirdQueries.selectUnsynced().executeAsList().asWirds()
}

/**
 * Sessions and their mistakes are marked in one transaction, so the two tables cannot disagree
 * after a failure. Mistakes are addressed by their session ids, and both queries receive the same
 * `syncedAt` and `maxUpdatedAt`.
 */
fun Database.updateSessionSyncedAt(sessionIds: List<String>, syncedAt: Long, maxUpdatedAt: Long) {
    writeTx {
        sessionQueries.updateSyncedAt(syncedAt, sessionIds, maxUpdatedAt)
        mistakeQueries.updateSyncedAt(syncedAt, sessionIds, maxUpdatedAt)
    }
}

/**
 * A single statement, but wrapped in `writeTx` the same way as the session variant.
 */
fun Database.updateSpotTestSyncedAt(spotTestIds: List<String>, syncedAt: Long, maxUpdatedAt: Long) {
    writeTx {
        spotTestQueries.updateSyncedAt(syncedAt, spotTestIds, maxUpdatedAt)
    }
}

/**
 * There is no `writeTx` here. Called inside another transaction it runs as part of it; otherwise
 * it runs as a single statement.
 */
fun Database.updateWirdSyncedAt(wirdIds: List<String>, syncedAt: Long, maxUpdatedAt: Long) {
    wirdQueries.updateSyncedAt(syncedAt, wirdIds, maxUpdatedAt)
}

/**
 * Builds the domain `Wird` field by field, the same way `asWirds` does, and returns null when no
 * row has `wirdId`.
 */
fun Database.getWird(wirdId: String): Wird? {
    return wirdQueries.selectById(wirdId).executeAsOneOrNull()?.let { data ->
        Wird(
            id = data.id,
            name = data.name,
            action = data.action,
            quantity = data.quantity,
            range = data.range,
            schedule = data.schedule,
            settings = data.settings,
            isArchived = data.isArchived,
            isDeleted = data.isDeleted,
            createdAt = data.createdAt,
            updatedAt = data.updatedAt,
            iterations = data.iterations,
            editHistory = data.editHistory
        )
    }
}

/**
 * Whether a valid cached row exists for the iteration under the wird's current settings.
 */
fun Database.hasValidIterationCache(wird: Wird, iteration: WirdIteration): Boolean {
    // Binds the start of today in epoch ms, the iteration window, the wird's settings and its
    // `updatedAt`, so the query can check the cached row against each of them. The parameters must
    // stay identical to `getValidIterationCacheRow`, or this check and the row lookup could
    // disagree.
    return cachedWirdIterationQueries.hasValidCacheByIterationId(
        iterationId = iteration.id,
        minCreatedAt = startOfToday().toEpochMilliseconds(),
        iterationStartedAt = iteration.startedAt,
        iterationEndedAt = iteration.endedAt,
        includeRecitation = wird.settings.includeRecitation,
        action = wird.action.toString(),
        includeOffPlatform = wird.settings.includeOffPlatform,
        includeReading = wird.settings.includeReading,
        includeListening = wird.settings.includeListening,
        wirdUpdatedAt = wird.updatedAt
    ).executeAsOne()
}

/**
 * Returns the valid cached iteration row as JSON, or null if there is none.
 */
fun Database.getValidIterationCacheJson(
    wird: Wird,
    iteration: WirdIteration
): String? {
    // No valid row means no cached result, so null is returned before any JSON is built.
    val row = getValidIterationCacheRow(wird, iteration) ?: return null
    // The row's columns are copied into a JSON object under fixed key names. Callers parse the
    // output by these keys, so renaming one changes the output format.
    val result = buildJsonObject {
        put("iterationId", row.iterationId)
        put("wirdId", row.wirdId)
        put("createdAt", row.createdAt)
        put("wirdUpdatedAt", row.wirdUpdatedAt)
        put("sessionsCount", row.sessionsCount)
        put("sessionsUpdatedAt", row.sessionsUpdatedAt)
        // The stored ayah stats are already encoded JSON; splice them in raw.
        row.ayahStatsJson?.let { put("ayahStats", JsonUnquotedLiteral(it)) }
    }
    // `JsonUnquotedLiteral` is written out as is, so `ayahStats` appears as nested JSON instead of
    // a quoted string. When the column is null the key is left out entirely.
    return result.let { json.encodeToString(it) }
}

/**
 * Shares every filter with `hasValidIterationCache`. `executeAsOneOrNull` gives null for no row
 * and throws if more than one row matches.
 */
private fun Database.getValidIterationCacheRow(wird: Wird, iteration: WirdIteration) =
    cachedWirdIterationQueries.getValidCacheByIterationId(
        iterationId = iteration.id,
        minCreatedAt = startOfToday().toEpochMilliseconds(),
        iterationStartedAt = iteration.startedAt,
        iterationEndedAt = iteration.endedAt,
        includeRecitation = wird.settings.includeRecitation,
        action = wird.action.toString(),
        includeOffPlatform = wird.settings.includeOffPlatform,
        includeReading = wird.settings.includeReading,
        includeListening = wird.settings.includeListening,
        wirdUpdatedAt = wird.updatedAt
    ).executeAsOneOrNull()

/**
 * Returns the cached wird sessions of an iteration that count towards today's progress.
 */
fun Database.getCachedWirdSessionsForToday(
    iterationId: String,
    todayStart: Long,
    todayEnd: Long
): List<WirdSession> =
    cachedWirdSessionQueries.selectForTodaysProgress(
        iterationId = iterationId,
        todayEnd = todayEnd,
        todayStart = todayStart
    ).executeAsList()

/**
 * Returns all cached session JSON for an iteration as a JSON array string.
 */
fun Database.getCachedWirdSessionsJson(iterationId: String): String =
    cachedWirdSessionQueries.selectJsonByIterationId(iterationId)
        .executeAsList()
        .joinToString(",", "[", "]")

/**
 * Stores calculation results into the cache tables in a transaction.
 * Wraps both operations in writeTx for atomicity.
 */
fun Database.cacheWirdSessions(result: WirdCalculationResult) {
    // The iteration row gets `createdAt = nowMs()`, which the start-of-today bound in the validity
    // checks is compared against. Writing it together with the session rows means readers never
    // see a new iteration row alongside old session rows.
    writeTx {
        cachedWirdIterationQueries.insertOrReplace(
            iterationId = result.iterationId,
            wirdId = result.wirdId,
            createdAt = nowMs(),
            wirdUpdatedAt = result.wirdUpdatedAt,
            sessionsCount = result.sessionsCount,
            sessionsUpdatedAt = result.sessionsUpdatedAt,
            ayahStats = result.ayahStats
        )

        // Delete old sessions for this iteration and insert new ones
        cachedWirdSessionQueries.deleteByIterationId(result.iterationId)
        // Ids are built as `wirdId_iterationId_index`, and the index is also stored in `idx`,
        // keeping the order of `result.sessions`. The delete before this loop is needed: with 5
        // old sessions and 3 new ones, indices 3 and 4 would otherwise remain.
        result.sessions.forEachIndexed { index, session ->
            cachedWirdSessionQueries.insertOrReplace(
                id = "${result.wirdId}_${result.iterationId}_$index",
                iterationId = result.iterationId,
                wirdId = result.wirdId,
                idx = index,
                plannedStartAt = session.plan.startAt,
                plannedCompleteBy = session.plan.completeBy,
                status = session.status,
                wirdSessionJson = session,
                completedAt = session.completedAt
            )
        }
    }
}

/**
 * Each session is upserted by id together with its nested mistakes, all stamped with the same
 * `syncedAt`. By default that is the current time; null is stored as null. A session whose
 * `mistakes` is null writes no mistake rows and leaves that session's existing mistake rows
 * untouched.
 */
fun Database.insertSessions(
    sessions: List<Session>,
    syncedAt: Long? = nowMs()
) {
    writeTx {
        sessions.forEach { session ->
            sessionQueries.insertOrReplace(
                id = session.id,
                groupId = session.groupId,
                sessionType = session.sessionType,
                createdAt = session.createdAt,
                startedAt = session.startedAt,
                endedAt = session.endedAt,
                updatedAt = session.updatedAt,
                date = session.date,
                duration = session.duration,
                isMemorization = session.isMemorization,
                startSurahNumber = session.startSurahNumber,
                startAyahNumber = session.startAyahNumber,
                endSurahNumber = session.endSurahNumber,
                endAyahNumber = session.endAyahNumber,
                hasanat = session.hasanat,
                isDeleted = session.isDeleted,
                recitationMode = session.recitationMode,
                hasAudio = session.hasAudio,
                syncedAt = syncedAt
            )
            // Each mistake is linked through `session.id`, the parent it is nested in, not through
            // any id carried on the mistake itself.
            session.mistakes?.forEach { mistake ->
                mistakeQueries.insertOrReplace(
                    id = mistake.id,
                    sessionId = session.id,
                    mistakeType = mistake.mistakeType,
                    expectedTranscript = mistake.expectedTranscript,
                    receivedTranscript = mistake.receivedTranscript,
                    positions = mistake.positions,
                    ayah = mistake.ayah,
                    correctedUpToWordNumber = mistake.correctedUpToWordNumber,
                    stateIndexStart = mistake.stateIndexStart,
                    stateIndexEnd = mistake.stateIndexEnd,
                    startTimeMs = mistake.startTimeMs,
                    endTimeMs = mistake.endTimeMs,
                    createdAt = mistake.createdAt,
                    updatedAt = mistake.updatedAt,
                    removedAt = mistake.removedAt,
                    createdBy = mistake.createdBy,
                    removedBy = mistake.removedBy,
                    syncedAt = syncedAt
                )
            }
        }
    }
}

/**
 * Unlike `insertSessions`, mistakes arrive as a flat list and link through their own `sessionId`.
 * Nothing here checks that this id belongs to one of the given sessions.
 */
fun Database.insertSessionsAndMistakes(
    sessions: List<Session>,
    mistakes: List<MistakeFromApi>,
    syncedAt: Long? = nowMs()
) {
    writeTx {
        sessions.forEach { session ->
            sessionQueries.insertOrReplace(
                id = session.id,
                groupId = session.groupId,
                sessionType = session.sessionType,
                createdAt = session.createdAt,
                startedAt = session.startedAt,
                endedAt = session.endedAt,
                updatedAt = session.updatedAt,
                date = session.date,
                duration = session.duration,
                isMemorization = session.isMemorization,
                startSurahNumber = session.startSurahNumber,
                startAyahNumber = session.startAyahNumber,
                endSurahNumber = session.endSurahNumber,
                endAyahNumber = session.endAyahNumber,
                hasanat = session.hasanat,
                isDeleted = session.isDeleted,
                recitationMode = session.recitationMode,
                hasAudio = session.hasAudio,
                syncedAt = syncedAt
            )
        }
        // Mistakes get the same `syncedAt` as the sessions, so one call stamps the whole batch
        // with a single value.
        mistakes.forEach { mistake ->
            mistakeQueries.insertOrReplace(
                id = mistake.id,
                sessionId = mistake.sessionId,
                mistakeType = mistake.mistakeType,
                expectedTranscript = mistake.expectedTranscript,
                receivedTranscript = mistake.receivedTranscript,
                positions = mistake.positions,
                ayah = mistake.ayah,
                correctedUpToWordNumber = mistake.correctedUpToWordNumber,
                stateIndexStart = mistake.stateIndexStart,
                stateIndexEnd = mistake.stateIndexEnd,
                startTimeMs = mistake.startTimeMs,
                endTimeMs = mistake.endTimeMs,
                createdAt = mistake.createdAt,
                updatedAt = mistake.updatedAt,
                removedAt = mistake.removedAt,
                createdBy = mistake.createdBy,
                removedBy = mistake.removedBy,
                syncedAt = syncedAt
            )
        }
    }
}

/**
 * Each wird is upserted by id with its JSON columns encoded by the adapters from `createDatabase`.
 * The whole batch shares one `syncedAt`.
 */
fun Database.insertWirds(wirds: List<Wird>, syncedAt: Long? = nowMs()) {
    writeTx {
        wirds.forEach { wird ->
            wirdQueries.insertOrReplace(
                id = wird.id,
                name = wird.name,
                action = wird.action,
                quantity = wird.quantity,
                range = wird.range,
                schedule = wird.schedule,
                settings = wird.settings,
                isArchived = wird.isArchived,
                isDeleted = wird.isDeleted,
                createdAt = wird.createdAt,
                updatedAt = wird.updatedAt,
                iterations = wird.iterations,
                editHistory = wird.editHistory,
                syncedAt = syncedAt
            )
        }
    }
}

/**
 * Each spot test is upserted by id inside one transaction, and all of them share the same
 * `syncedAt`.
 */
fun Database.insertSpotTests(spotTests: List<SpotTest>, syncedAt: Long? = nowMs()) {
    writeTx {
        spotTests.forEach { test ->
            spotTestQueries.insertOrReplace(
                id = test.id,
                groupId = test.groupId,
                settings = test.settings,
                state = test.state,
                score = test.score,
                roundScores = test.roundScores,
                createdAt = test.createdAt,
                startedAt = test.startedAt,
                endedAt = test.endedAt,
                updatedAt = test.updatedAt,
                date = test.date,
                version = test.version,
                syncedAt = syncedAt
            )
        }
    }
}

/**
 * Converts table rows to domain spot tests. The table's `syncedAt` column has no counterpart in
 * the domain type, so it is dropped.
 */
fun List<ai.zenvovo.shared.data.SpotTest>.asSpotTests(): List<ai.zenvovo.shared.wird.SpotTest> {
    return map {
        ai.zenvovo.shared.wird.SpotTest(
            id = it.id,
            groupId = it.groupId,
            settings = it.settings,
            state = it.state,
            score = it.score,
            roundScores = it.roundScores,
            createdAt = it.createdAt,
            startedAt = it.startedAt,
            endedAt = it.endedAt,
            updatedAt = it.updatedAt,
            date = it.date,
            version = it.version,
        )
    }
}

/**
 * Converts table rows to domain wirds field by field; `syncedAt` is not carried over.
 */
fun List<ai.zenvovo.shared.data.Wird>.asWirds(): List<ai.zenvovo.shared.wird.Wird> {
    return map {
        ai.zenvovo.shared.wird.Wird(
            id = it.id,
            name = it.name,
            action = it.action,
            quantity = it.quantity,
            range = it.range,
            schedule = it.schedule,
            settings = it.settings,
            isArchived = it.isArchived,
            isDeleted = it.isDeleted,
            createdAt = it.createdAt,
            updatedAt = it.updatedAt,
            iterations = it.iterations,
            editHistory = it.editHistory
        )
    }
}

/**
 * Converts a list of session rows (from joined mistakes query) to domain Sessions,
 * merging the mistakes of rows that belong to the same session.
 */
fun List<Pair<Session, RecitationSessionMistake?>>.asSessions(): List<Session> {
    // `groupBy` keeps the order in which each id first appears, so the query's ordering survives.
    // Every row of a group carries the same session columns, so the first row's session is used as
    // the base. Example: (A, m1), (A, m2), (B, null) give A with [m1, m2] and B unchanged.
    val groupedSessions = this.groupBy { it.first.id }
    return groupedSessions.values.map { sessionsWithMistakes ->
        val mistakes = sessionsWithMistakes.mapNotNull { it.second }
        val baseSession = sessionsWithMistakes.first().first
        // A session whose rows all have null mistakes is returned as mapped, keeping whatever
        // `mistakes` value the `Session` constructor set.
        if (mistakes.isNotEmpty()) {
            baseSession.copy(mistakes = mistakes)
        } else {
            baseSession
        }
    }
}

/**
 * Takes every session column in query order, as the SQLDelight mapper requires. `syncedAt` is
 * accepted only to match that column list and is not stored in the `Session`.
 */
fun mapSession(
    id: String,
    groupId: String?,
    sessionType: SessionType,
    createdAt: Long,
    startedAt: Long,
    endedAt: Long,
    updatedAt: Long,
    date: String,
    duration: Long,
    isMemorization: Boolean?,
    startSurahNumber: Int,
    startAyahNumber: Int,
    endSurahNumber: Int,
    endAyahNumber: Int,
    hasanat: Int?,
    isDeleted: Boolean,
    recitationMode: RecitationMode?,
    hasAudio: Boolean?,
    syncedAt: Long?
): Session {
    return Session(
        id = id,
        groupId = groupId,
        sessionType = sessionType,
        createdAt = createdAt,
        startedAt = startedAt,
        endedAt = endedAt,
        updatedAt = updatedAt,
        date = date,
        duration = duration,
        isMemorization = isMemorization,
        startSurahNumber = startSurahNumber,
        startAyahNumber = startAyahNumber,
        endSurahNumber = endSurahNumber,
        endAyahNumber = endAyahNumber,
        hasanat = hasanat,
        isDeleted = isDeleted,
        recitationMode = recitationMode,
        hasAudio = hasAudio
    )
}

/**
 * Maps a session row joined with at most one mistake to a pair of the session and
 * that mistake, or null when the row has no mistake.
 */
fun mapSessionWithMistakes(
    // Session fields
    id: String,
    groupId: String?,
    sessionType: SessionType,
    createdAt: Long,
    startedAt: Long,
    endedAt: Long,
    updatedAt: Long,
    date: String,
    duration: Long,
    isMemorization: Boolean?,
    startSurahNumber: Int,
    startAyahNumber: Int,
    endSurahNumber: Int,
    endAyahNumber: Int,
    hasanat: Int?,
    isDeleted: Boolean,
    recitationMode: RecitationMode?,
    hasAudio: Boolean?,
    syncedAt: Long?,
    // Mistake fields (nullable since of LEFT JOIN)
    mistakeId: String?,
    sessionId: String?,
    mistakeType: MistakeType?,
    expectedTranscript: String?,
    receivedTranscript: String?,
    positions: List<Position>?,
    ayah: Int?,
    correctedUpToWordNumber: Int?,
    stateIndexStart: Int?,
    stateIndexEnd: Int?,
    startTimeMs: Int?,
    endTimeMs: Int?,
    mistakeCreatedAt: Long?,
    mistakeUpdatedAt: Long?,
    mistakeRemovedAt: Long?,
    mistakeCreatedBy: Long?,
    mistakeRemovedBy: Long?,
    mistakeSyncedAt: Long?
): Pair<Session, RecitationSessionMistake?> {
    // The session part is built the same way as in `mapSession`, so every row of one session
    // yields equal session values.
    val session = Session(
        id = id,
        groupId = groupId,
        sessionType = sessionType,
        createdAt = createdAt,
        startedAt = startedAt,
        endedAt = endedAt,
        updatedAt = updatedAt,
        date = date,
        duration = duration,
        isMemorization = isMemorization,
        startSurahNumber = startSurahNumber,
        startAyahNumber = startAyahNumber,
        endSurahNumber = endSurahNumber,
        endAyahNumber = endAyahNumber,
        hasanat = hasanat,
        isDeleted = isDeleted,
        recitationMode = recitationMode,
        hasAudio = hasAudio
    )

    // `mistakeId` alone decides whether the row has a mistake. The other required mistake columns
    // are asserted with `!!`, so a row with an id but a null required column throws
    // `NullPointerException`. Null transcripts become empty strings. `sessionId` and
    // `mistakeSyncedAt` are not used.
    val mistake = if (mistakeId != null) {
        RecitationSessionMistake(
            id = mistakeId,
            mistakeType = mistakeType!!,
            expectedTranscript = expectedTranscript ?: "",
            receivedTranscript = receivedTranscript ?: "",
            positions = positions!!,
            ayah = ayah!!,
            correctedUpToWordNumber = correctedUpToWordNumber,
            stateIndexStart = stateIndexStart!!,
            stateIndexEnd = stateIndexEnd!!,
            startTimeMs = startTimeMs!!,
            endTimeMs = endTimeMs!!,
            createdAt = mistakeCreatedAt!!,
            updatedAt = mistakeUpdatedAt!!,
            removedAt = mistakeRemovedAt,
            createdBy = mistakeCreatedBy,
            removedBy = mistakeRemovedBy
        )
    } else {
        null  // Session with no mistakes (LEFT JOIN returned null)
    }

    // The pair's second value is null for sessions without mistakes; `asSessions` drops those
    // nulls when it collects each session's mistakes.
    return Pair(session, mistake)
}

/**
 * Maps session rows joined with mistakes that carry no transcripts; the mistakes get
 * empty transcripts.
 */
fun mapSessionWithMistakesWithoutText(
    id: String,
    groupId: String?,
    sessionType: SessionType,
    createdAt: Long,
    startedAt: Long,
    endedAt: Long,
    updatedAt: Long,
    date: String,
    duration: Long,
    isMemorization: Boolean?,
    startSurahNumber: Int,
    startAyahNumber: Int,
    endSurahNumber: Int,
    endAyahNumber: Int,
    hasanat: Int?,
    isDeleted: Boolean,
    recitationMode: RecitationMode?,
    hasAudio: Boolean?,
    syncedAt: Long?,
    // Mistake fields (nullable since of LEFT JOIN)
    mistakeId: String?,
    sessionId: String?,
    mistakeType: MistakeType?,
    positions: List<Position>?,
    ayah: Int?,
    correctedUpToWordNumber: Int?,
    stateIndexStart: Int?,
    stateIndexEnd: Int?,
    startTimeMs: Int?,
    endTimeMs: Int?,
    mistakeCreatedAt: Long?,
    mistakeUpdatedAt: Long?,
    mistakeRemovedAt: Long?,
    mistakeCreatedBy: Long?,
    mistakeRemovedBy: Long?
): Pair<Session, RecitationSessionMistake?> {
    // Forwards to `mapSessionWithMistakes` with null transcripts, which become empty strings
    // there. `mistakeSyncedAt` is passed as null because this query has no such column.
    return mapSessionWithMistakes(
        id = id,
        groupId = groupId,
        sessionType = sessionType,
        createdAt = createdAt,
        startedAt = startedAt,
        endedAt = endedAt,
        updatedAt = updatedAt,
        date = date,
        duration = duration,
        isMemorization = isMemorization,
        startSurahNumber = startSurahNumber,
        startAyahNumber = startAyahNumber,
        endSurahNumber = endSurahNumber,
        endAyahNumber = endAyahNumber,
        hasanat = hasanat,
        isDeleted = isDeleted,
        recitationMode = recitationMode,
        hasAudio = hasAudio,
        syncedAt = syncedAt,
        mistakeId = mistakeId,
        sessionId = sessionId,
        mistakeType = mistakeType,
        expectedTranscript = null,
        receivedTranscript = null,
        positions = positions,
        ayah = ayah,
        correctedUpToWordNumber = correctedUpToWordNumber,
        stateIndexStart = stateIndexStart,
        stateIndexEnd = stateIndexEnd,
        startTimeMs = startTimeMs,
        endTimeMs = endTimeMs,
        mistakeCreatedAt = mistakeCreatedAt,
        mistakeUpdatedAt = mistakeUpdatedAt,
        mistakeRemovedAt = mistakeRemovedAt,
        mistakeCreatedBy = mistakeCreatedBy,
        mistakeRemovedBy = mistakeRemovedBy,
        mistakeSyncedAt = null
    )
}
