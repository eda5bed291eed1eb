/*
 * SessionManager keeps the local session and wird tables in step with the server and computes
 * stats from them as JSON strings. start creates the HTTP client and stop closes it, and each
 * network call goes through client(), which throws while no client is set. A session sync first
 * uploads the unsynced sessions with their mistakes and marks them synced, then pages through the
 * server's sessions updated after the newest synced one, inserting each batch. sessionSyncingMutex
 * keeps session syncs from overlapping. Async calls launch on dbScope, which is set from outside
 * this class.
 */
package ai.zenvovo.shared.session

import ai.zenvovo.shared.DBManager
import ai.zenvovo.shared.getUnsyncedSessionsWithMistakes
import ai.zenvovo.shared.getUnsyncedWirds
import ai.zenvovo.shared.insertSessions
import ai.zenvovo.shared.insertSessionsAndMistakes
import ai.zenvovo.shared.insertWirds
import ai.zenvovo.shared.latestSyncedSessionUpdatedAt
import ai.zenvovo.shared.parseSessionsStreaming
import ai.zenvovo.shared.updateSessionSyncedAt
import ai.zenvovo.shared.updateWirdSyncedAt
import ai.zenvovo.shared.app.Loggable
import ai.zenvovo.shared.app.SharedEventEmitter
import ai.zenvovo.shared.app.AppState
import ai.zenvovo.shared.app.d
import ai.zenvovo.shared.badge.BadgeCalculator
import ai.zenvovo.shared.client.createZenvovoHttpClient
import ai.zenvovo.shared.data.SelectMemorizationStatsFingerprint
import ai.zenvovo.shared.leaderboard.LeaderboardStatsCalculator
import ai.zenvovo.shared.memorization.MemorizationEntry
import ai.zenvovo.shared.memorization.MemorizationStatsCalculator
import ai.zenvovo.shared.wird.AYAH_COUNT
import ai.zenvovo.shared.wird.Ayah
import ai.zenvovo.shared.wird.MushafConstants
import ai.zenvovo.shared.wird.Wird
import ai.zenvovo.shared.wird.Session
import ai.zenvovo.shared.wird.asInstant
import ai.zenvovo.shared.wird.ayahId
import ai.zenvovo.shared.wird.expandRange
import ai.zenvovo.shared.wird.fractionOfPage
import ai.zenvovo.shared.wird.json
import ai.zenvovo.shared.wird.letterCount
import ai.zenvovo.shared.wird.newAyah
import ai.zenvovo.shared.wird.newAyahRange
import ai.zenvovo.shared.wird.nowMs

import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsChannel
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentLength
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.http.path
import io.ktor.utils.io.core.readText
import io.ktor.utils.io.core.use
import io.ktor.utils.io.readRemaining

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

import kotlin.math.floor

const val QURAN_SESSIONS_ROUTE = "/v1/profile/quran_sessions/"

class SessionManager(
    private val eventEmitter: SharedEventEmitter,
    private val lifecycleScope: CoroutineScope,
    private val dbManager: DBManager,
) : Loggable {

    /**
     * Volatile so that client(), called from coroutines on any thread, sees the latest start or
     * stop; null means not started or already stopped.
     */
    @Volatile
    private var client: HttpClient? = null

    /**
     * When null, the async forms of syncSessions and syncWirds return a "DB closed" failure
     * instead of launching anything.
     */
    @Volatile
    internal var dbScope: CoroutineScope? = null


    // Prevents syncSessions calls from running simultaneously
    private val sessionSyncingMutex = Mutex()

    /**
     * In the two sync flows this exception is raised inside their try blocks, so it comes back as
     * a failed EntitySyncResult rather than propagating.
     */
    private fun client() = client ?: throw IllegalStateException("SessionManager not started")
    /**
     * A getter, so dbManager.db() is called again on every use instead of being cached.
     */
    private val db get() = dbManager.db()

    /**
     * Does nothing while a client exists, so a second call with another token or version keeps the
     * first client until stop is called.
     */
    fun start(authToken: String, appVersion: String) {
        if (client !== null) {
            return
        }
        client = createZenvovoHttpClient(authToken, appVersion)
        d { "🔄 Session manager started" }
    }

    /**
     * The field is cleared before close, so later client() calls throw instead of receiving a
     * closed client; requests that already hold the old client can still fail.
     */
    fun stop() {
        val client = client
        this.client = null
        client?.close()
    }

    /**
     * Returned as JSON by calculateSessionStatsWithinDateRange; coverage is a whole percentage,
     * and completions counts one full pass as 100, so 250 means two and a half passes.
     */
    @Serializable
    data class SessionStats(
        val engagementTime: Long,
        val recitationTime: Long,
        val coverage: Int,
        val completions: Int,
        val ayahsRecited: Long,
        val estimatedDeeds: Long,
        val ayahSet: List<Int>,
    )

    /**
     * Walks every session in the date range once, expanding each start–end pair into single ayahs.
     * Duration counts toward engagement for every session, but toward recitation time and
     * ayahsRecited only when isRecitation is set. Coverage uses the distinct ayahs, while
     * completions use a running set that resets each time it holds all AYAH_COUNT ayahs.
     */
    @Throws(Exception::class)
    fun calculateSessionStatsWithinDateRange(startDate: String, endDate: String): String {
        var engagementTimeMs = 0L
        var recitationTimeMs = 0L
        var lettersRecited = 0
        var ayahsRecited = 0
        var completedAyahs = 0
        var fractionalCoverage = 0.0

        d {
            "🧮⚪️ Calculating session stats between $startDate to $endDate"
        }

        val completedPassCoveredAyahs = mutableSetOf<Ayah>()
        val uniqueAyahs = mutableSetOf<Ayah>()
        val sessions = db.sessionQueries.selectSessionStatsWithinDateRange(
            startDate = startDate, endDate = endDate
        ).executeAsList()
        d { "🧮🟡 Loaded ${sessions.size} sessions" }
        for (session in sessions) {
            val startAyah = newAyah(session.startAyahId.toInt())
            val endAyah = newAyah(session.endAyahId.toInt())
            val ayahRange = newAyahRange(startAyah, endAyah).expandRange()
            engagementTimeMs += session.durationMs

            // Letters are summed for every session, recitation or not, and estimatedDeeds later
            // multiplies this total by 10, so 1,200 letters give 12,000.
            val letterCount = ayahRange.fold(0) { acc, ayah ->
                acc + ayah.letterCount()
            }
            lettersRecited += letterCount

            if (session.isRecitation) {
                recitationTimeMs += session.durationMs
                ayahsRecited += ayahRange.size
            }

            // Re-reading an ayah inside the current pass does not grow completedPassCoveredAyahs,
            // so only the first reading of each ayah moves the pass toward completion. Sessions
            // are taken in the order the query returns them.
            for (a in ayahRange) {
                uniqueAyahs.add(a)
                completedPassCoveredAyahs.add(a)

                if (completedPassCoveredAyahs.size == AYAH_COUNT) {
                    completedAyahs += 1
                    completedPassCoveredAyahs.clear()
                }
            }
        }
        /**
         * Ayahs are weighted by fractionOfPage, so coverage measures page-weighted text, not an
         * ayah count. If the distinct ayahs' fractions add up to half of getSumOfFractionsOfPages,
         * coverage is 50.0.
         */
        fractionalCoverage = uniqueAyahs.fold(0.0) { acc, ayah ->
            acc + ayah.fractionOfPage()
        }
        val coverage = (fractionalCoverage / MushafConstants.getSumOfFractionsOfPages()) * 100.0

        // Handle last incomplete pass of the Quran
        var fractionalCompletedAyahs = completedPassCoveredAyahs.fold(0.0) { acc, ayah ->
            acc + (ayah.fractionOfPage())
        }
        /**
         * The ayahs left in the unfinished pass become a partial percentage, scaled the same way
         * as coverage.
         */
        var fractionalCompletedPercentage =
            (fractionalCompletedAyahs / MushafConstants.getSumOfFractionsOfPages()) * 100.0
        /**
         * Values above 99.9 become 100 and all others are floored, so 99.95 gives 100 but 99.9
         * gives 99.
         */
        val coverageRounded = if (coverage > 99.9) 100 else floor(coverage).toInt()
        /**
         * Full passes are worth 100 each, plus the floored partial pass: two completions with
         * 37.6% left over give 200 + 37 = 237.
         */
        val completedRounded = (completedAyahs * 100) +
            if (fractionalCompletedPercentage > 99.9) 100 else floor(fractionalCompletedPercentage).toInt()
        /**
         * ayahSet follows the order in which ayahs were first seen, because mutableSetOf keeps
         * insertion order.
         */
        val stats = SessionStats(
            engagementTime = engagementTimeMs,
            recitationTime = recitationTimeMs,
            coverage = coverageRounded,
            completions = completedRounded,
            ayahSet = uniqueAyahs.map { it.ayahId() },
            ayahsRecited = ayahsRecited.toLong(),
            estimatedDeeds = lettersRecited.toLong() * 10
        )
        val statsJson = json.encodeToString(stats)
        d { "🧮🟢 Completed running calculations ${statsJson.take(100)}..." }
        return statsJson
    }

    /**
     * syncedAt arrives as a string and is parsed with toLong, so a non-numeric value throws
     * NumberFormatException; null is passed through as null. Malformed JSON makes the decode
     * throw.
     */
    fun insertOrUpdateWirds(wirdsJson: String, syncedAt: String? = null) {
        val wirds = json.decodeFromString<List<Wird>>(wirdsJson)
        db.insertWirds(wirds, syncedAt?.toLong())
        d { "💾 Inserted wirds to db..." }
    }

    /**
     * The single session is inserted with null as its synced time, unlike downloaded sessions,
     * which get the batch time.
     */
    fun insertOrUpdateSession(sessionJson: String) {
        val session = json.decodeFromString<Session>(sessionJson)
        db.insertSessions(listOf(session), null)
        d { "💾 Inserted session to db..." }
    }

    /**
     * In async mode the returned result only means the job was launched: it reports success with
     * zero counts, and the real outcome is dropped. The blocking mode holds the calling thread
     * until the upload and every downloaded page are finished.
     */
    fun syncSessions(async: Boolean = false): EntitySyncResult {
        if (async) {
            d { "🔄 Syncing sessions async..." }
            val dbScope = dbScope ?: return EntitySyncResult(
                false, EntitySyncError(null, "DB closed"), 0, 0
            )
            dbScope.launch { syncSessionsWithMutex() }
            return EntitySyncResult(true, null, 0, 0)
        } else {
            return runBlocking {
                d { "🔄 Syncing sessions..." }
                syncSessionsWithMutex()
            }
        }
    }

    /**
     * The lock is held until getSessions returns, so a second caller waits and then runs its own
     * full sync. Mutex is not reentrant, so getSessions must not call back into this method.
     */
    private suspend fun syncSessionsWithMutex(): EntitySyncResult {
        sessionSyncingMutex.withLock {
            return getSessions()
        }
    }

    /**
     * The timestamp is taken before the unsynced rows are read and is written only for those ids,
     * so sessions added during the upload stay unsynced for the next run. An empty list returns
     * success without a request. A non-success status or an exception leaves every row unsynced.
     */
    private suspend fun uploadUnsyncedSessions(): UnsyncedEntityUploadResult {
        d { "🔄👀 Loading unsynced sessions" }
        val syncedAtMs = nowMs()
        val unsynced = db.getUnsyncedSessionsWithMistakes()
        if (unsynced.isEmpty()) {
            return UnsyncedEntityUploadResult(true, 0, null)
        }
        try {
            d { "🔄⬆️ Uploading ${unsynced.size} unsynced sessions" }
            val response = client().post {
                url {
                    path("/v1/profile/quran_sessions/")
                }
                contentType(ContentType.Application.Json)
                setBody(PostSessions(sessions = unsynced))
            }
            d { "🔄⬆️ Upload unsynced sessions request complete" }
            if (!response.status.isSuccess()) {
                val errorBody = response.bodyAsText()
                return UnsyncedEntityUploadResult(
                    false, unsynced.size, EntitySyncError(
                        response.status.value, errorBody
                    )
                )
            }

            db.updateSessionSyncedAt(
                unsynced.map { it.id }, syncedAtMs, syncedAtMs
            )
            d { "🔄💾 Updated syncedAt for ${unsynced.size} sessions" }
            return UnsyncedEntityUploadResult(
                true, unsynced.size, null
            )
        } catch (e: Exception) {
            d(e) { "🔄‼️ Error uploading unsynced sessions" }
            return UnsyncedEntityUploadResult(
                false, unsynced.size, EntitySyncError(null, e.message ?: "Unknown error")
            )
        }

    }

    /**
     * Without a watermark the request has no filter and fetches all sessions; otherwise
     * updated_at__gt carries the millisecond value.
     */
    private suspend fun getFirstSessionBatch(sinceMs: Long?): GetSessions {
        d { "🔄⬇️⏳ Fetching sessions since ${sinceMs?.asInstant()}" }
        val response = client().get {
            url {
                path("/v1/profile/sessions/")
                if (sinceMs != null) {
                    parameters.append("updated_at__gt", sinceMs.toString())
                }
            }
        }
        return parseSessionsResponse(response)
    }

    /**
     * nextUrl is used as a complete URL, exactly as the server returned it in the previous page's
     * next field.
     */
    private suspend fun getNextSessionBatch(nextUrl: String): GetSessions {
        d { "🔄⬇️⏳ Fetching next session batch: $nextUrl" }
        val response = client().get {
            url(nextUrl)
        }
        return parseSessionsResponse(response)
    }

    /**
     * A success response is parsed as a stream. A failure reads the whole body into the exception
     * message, which getSessions catches and turns into its error result.
     */
    private suspend fun parseSessionsResponse(response: HttpResponse): GetSessions {
        d {
            val length = response.contentLength()
            val lengthKb = length?.let { it / 1024 }
            "🔄⬇️🔨 Parsing fetched sessions (status=${response.status}; length=${lengthKb} KB)"
        }
        if (response.status.isSuccess()) {
            val getSessions = response.parseSessionsStreaming(json)
            d {
                "🔄⬇️✅ Got: ${getSessions.results.sessions.size} sessions || ${getSessions.results.mistakes.size} mistakes"
            }
            return getSessions
        } else {
            val errorBody = response.bodyAsChannel().readRemaining().use { it.readText() }
            d { "🔄‼️ Error fetching sessions: ${response.status} - $errorBody" }
            throw Exception("Error fetching sessions: ${response.status} - $errorBody")
        }
    }

    /**
     * The upload runs first, and a failed upload stops the sync before anything is downloaded.
     * Pages are then fetched until next is null.
     */
    private suspend fun getSessions(): EntitySyncResult {
        var totalSessions = 0
        var totalMistakes = 0
        var currentUrl: String? = null
        // This is the flag shared through AppState; the finally block always resets it, whether
        // the sync succeeds, fails or returns early.
        val isInsertingSyncedSessions = AppState.isInsertingSyncedSessions
        var uploadSessionsResult: UnsyncedEntityUploadResult? = null
        try {
            // The watermark is read before the upload step marks any rows synced.
            val sinceMs = db.latestSyncedSessionUpdatedAt()
            val uploadResult = uploadUnsyncedSessions().also { uploadSessionsResult = it}
            if (!uploadResult.ok) {
                return EntitySyncResult(false, uploadResult.error, uploadResult.count, 0)
            }
            do {
                // Each batch gets its own timestamp, taken before its request is sent.
                val syncedAtMs = nowMs()
                val data = currentUrl?.let {
                    getNextSessionBatch(it)
                } ?: getFirstSessionBatch(sinceMs)
                currentUrl = data.next
                // The flag is raised only when another page follows and is not lowered between
                // pages, so a one-page sync never sets it.
                if (currentUrl != null) {
                    d { "🔄💾⏸️ Pausing session updates (more batches available)" }
                    isInsertingSyncedSessions.value = true
                }
                // An empty page is skipped, but the loop still follows its next link.
                if (data.results.sessions.isNotEmpty() || data.results.mistakes.isNotEmpty()) {
                    d { "🔄💾⏳ Inserting sessions ${totalSessions + 1} - ${totalSessions + data.results.sessions.size}" }
                    db.insertSessionsAndMistakes(
                        data.results.sessions,
                        data.results.mistakes,
                        syncedAt = syncedAtMs
                    )
                    totalSessions += data.results.sessions.size
                    totalMistakes += data.results.mistakes.size
                    d { "🔄💾✅ Inserted: ${data.results.sessions.size} sessions || ${data.results.mistakes.size} mistakes" }
                }
            } while (currentUrl != null)
            d { "🔄✅ Synced: $totalSessions sessions || $totalMistakes mistakes" }
            return EntitySyncResult(true, null, uploadSessionsResult?.count ?: 0, totalSessions)
        } catch (e: Exception) {
            d(e) { "🔄‼️ Error getting sessions" }
            // Batches inserted before the exception stay in the database, but the downloaded count
            // is reported as 0.
            return EntitySyncResult(
                false, EntitySyncError(null, e.message ?: "Unknown error"),
                    uploadSessionsResult?.count ?: 0,
                    0
                )
        } finally {
            isInsertingSyncedSessions.value = false
        }
    }

    /**
     * Same dispatch as syncSessions, but with no mutex, so two wird uploads can run at once.
     */
    fun syncWirds(async: Boolean = false): EntitySyncResult {
        if (async) {
            d { "🔄 Uploading wirds async..." }
            val dbScope = dbScope ?: return EntitySyncResult(
                false, EntitySyncError(null, "DB closed"), 0, 0
            )
            dbScope.launch { postWirds() }
            return EntitySyncResult(true, null, 0, 0)
        } else {
            return runBlocking {
                d { "🔄 Uploading wirds..." }
                postWirds()
            }
        }
    }

    /**
     * With nothing unsynced, no request is sent and updateWirdSyncedAt runs with an empty id list.
     * A non-success status returns before anything is marked, so those wirds are sent again next
     * time.
     */
    private suspend fun postWirds(): EntitySyncResult {
        d { "👀 Loading unsynced wird" }
        val syncedAtMs = nowMs()
        try {
            val unsynced = db.getUnsyncedWirds()
            if (unsynced.isNotEmpty()) {
                d { "⬆️ Uploading ${unsynced.size} unsynced wirds" }
                val response = client().post {
                    url {
                        path("/v1/profile/wirds/")
                    }
                    contentType(ContentType.Application.Json)
                    setBody(PostWirds(unsynced))
                }
                if (!response.status.isSuccess()) {

                    val errorBody = response.bodyAsText()
                    d { "‼️ Error uploading wirds: ${response.status.value} - $errorBody" }
                    return EntitySyncResult(
                        false, EntitySyncError(
                            response.status.value, errorBody
                        ), unsynced.size, 0
                    )
                } else {
                    d { "⬆️ Completed syncing wirds" }
                }
            }

            db.updateWirdSyncedAt(
                unsynced.map { it.id }, syncedAtMs, syncedAtMs
            )
            d { "💾 Updated syncedAt for ${unsynced.size} wirds" }
            return EntitySyncResult(true, null, unsynced.size, 0)
        } catch (e: Exception) {
            d(e) { "‼️ Error uploading wirds: ${e.message}" }
            return EntitySyncResult(
                false, EntitySyncError(null, e.message ?: "Unknown error"), 0, 0
            )
        }
    }

    /**
     * executeAsOne requires the query to return exactly one row and throws otherwise.
     */
    fun getMemorizationStatsDatabaseFingerprint(): SelectMemorizationStatsFingerprint {
        val db = dbManager.db()
        return db.sessionQueries.selectMemorizationStatsFingerprint().executeAsOne()
    }

    /**
     * A new calculator is built over the current database on each call; the manual entries are
     * keyed by the Int map keys decoded from the JSON.
     */
    fun calculateMemorizationStats(manualEntriesJson: String): String {
        d { "🧠 Calculating memorization stats..." }
        val manualEntities = json.decodeFromString<Map<Int, MemorizationEntry>>(manualEntriesJson)
        val mCalc = MemorizationStatsCalculator(dbManager.db())
        val stats = mCalc.calculateMemorizationStats(manualEntities)
        val statsJson = json.encodeToString(stats)
        d { "🧠 Calculated memorization stats" }
        return statsJson
    }

    /**
     * The names are decoded into a Set, so duplicates in the JSON collapse into one.
     */
    fun calculateEarnedBadges(unearnedBadgeNamesJson: String): String {
        d { "🏅 Calculating badges..." }
        val unearnedBadgeNames = json.decodeFromString<Set<String>>(unearnedBadgeNamesJson)
        val bCalc = BadgeCalculator(dbManager.db())
        val badges = bCalc.calculateEarnedBadges(unearnedBadgeNames)
        val badgesJson = json.encodeToString(badges)
        d { "🏅 Calculated badges: ${badges.size}" }
        return badgesJson
    }

    /**
     * Unlike the sync methods, this one does not catch the exception from client(), so calling it
     * before start throws to the caller.
     */
    fun calculateAndReportLeaderboardStats(): String {
        d { "📊 Calculating and reporting leaderboard stats..." }
        val result = LeaderboardStatsCalculator(
                dbManager.db(), client()
            ).calculateAndReportLeaderboardStats()
            val resultJson = json.encodeToString(result)
        d { "📊 Calculated and reported leaderboard stats" }
        return resultJson
    }

}
