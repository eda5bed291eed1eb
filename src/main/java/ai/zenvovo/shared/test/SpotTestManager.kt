/*
 * Keeps the local spot test table in step with the server's spot test endpoint. A sync first
 * uploads rows the database reports as unsynced, then downloads pages changed since the latest
 * synced updatedAt, following each page's next link and inserting rows stamped with the time their
 * page was requested. start must run before a sync so an HTTP client exists, and stop releases it.
 * A Mutex lets only one sync run at a time. While more pages remain,
 * AppState.isInsertingSyncedSpotTests is raised, and it is cleared whenever a sync ends.
 */
package ai.zenvovo.shared.test

import ai.zenvovo.shared.DBManager
import ai.zenvovo.shared.app.AppState
import ai.zenvovo.shared.app.Loggable
import ai.zenvovo.shared.app.SharedEventEmitter
import ai.zenvovo.shared.app.d
import ai.zenvovo.shared.client.createZenvovoHttpClient
import ai.zenvovo.shared.data.Database
import ai.zenvovo.shared.session.EntitySyncError
import ai.zenvovo.shared.session.EntitySyncResult
import ai.zenvovo.shared.session.UnsyncedEntityUploadResult
import ai.zenvovo.shared.wird.SpotTest
import ai.zenvovo.shared.wird.asInstant
import ai.zenvovo.shared.wird.json
import ai.zenvovo.shared.wird.nowMs
import ai.zenvovo.shared.parseSpotTestsStreaming
import ai.zenvovo.shared.getUnsyncedSpotTests
import ai.zenvovo.shared.insertSpotTests
import ai.zenvovo.shared.updateSpotTestSyncedAt
import ai.zenvovo.shared.latestSyncedSpotTestUpdatedAt
import io.ktor.client.HttpClient
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsChannel
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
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

const val SPOT_TEST_ROUTE = "/v1/profile/spot_test/"

class SpotTestManager(
    private val eventEmitter: SharedEventEmitter,
    private val lifecycleScope: CoroutineScope,
    private val dbManager: DBManager,
) : Loggable {

    @Volatile
    private var client: HttpClient? = null
    /**
     * Every network call goes through here, so a sync before start or after stop throws
     * IllegalStateException, which the sync code catches and reports as a failed result.
     */
    private fun client(): HttpClient = client ?: throw IllegalStateException("SpotTestManager not started")

    private fun getDb(): Database = dbManager.db()

    /**
     * Scope for async syncs, assigned from outside this class; while it is null, an async sync
     * returns a "DB closed" failure without starting.
     */
    @Volatile
    internal var dbScope: CoroutineScope? = null

    /**
     * Calling start again while a client exists does nothing, so a new token or app version only
     * takes effect after stop.
     */
    fun start(authToken: String, appVersion: String) {
        if (this.client != null) return

        client = createZenvovoHttpClient(authToken, appVersion)
        d { "🔄 Spot Test manager started" }
    }

    /**
     * The field is cleared before closing, so calls made after this point fail with "not started"
     * instead of reaching a closed client.
     */
    fun stop() {
        val oldClient = client
        client = null
        oldClient?.close()
    }

    /**
     * Serializes whole syncs, so a blocking sync and an async one, or two async ones, never upload
     * or page through results at the same time.
     */
    private val spotTestSyncingMutex = Mutex()

    /**
     * With async true, the returned result only says the job was launched, and the real outcome is
     * only logged. Otherwise the calling thread blocks until the sync finishes, including any wait
     * for the mutex.
     */
    fun syncSpotTests(async: Boolean = false): EntitySyncResult {
        return if (async) {
            d { "🔄 Syncing spot tests async..." }
            val scope = dbScope ?: return EntitySyncResult(ok = false, error = EntitySyncError(message = "DB closed"))
            scope.launch {
                syncSpotTestsWithMutex()
            }
            EntitySyncResult(ok = true)
        } else {
            runBlocking {
                d { "🔄 Syncing spot tests..." }
                syncSpotTestsWithMutex()
            }
        }
    }

    private suspend fun syncSpotTestsWithMutex(): EntitySyncResult = spotTestSyncingMutex.withLock {
        getSpotTests()
    }

    private suspend fun uploadUnsyncedSpotTests(): UnsyncedEntityUploadResult {
        d { "🔄👀 Loading unsynced spot tests" }
        // Taken before the unsynced rows are read, and used both as syncedAt and as the
        // maxUpdatedAt bound when those rows are marked after a successful upload.
        val uploadedAt = nowMs()
        val unsyncedSpotTests = getDb().getUnsyncedSpotTests()
        // With nothing pending, no request is made and the result is a success with count 0, even
        // if the client is not started.
        if (unsyncedSpotTests.isEmpty()) return UnsyncedEntityUploadResult(ok = true, count = 0)
        return try {
            d { "🔄⬆️ Uploading ${unsyncedSpotTests.size} unsynced spot tests" }
            val resp = client().request {
                url {
                    path("/v1/profile/spot_test/")
                }
                contentType(ContentType.Application.Json)
                // All pending rows go out in one POST, with no batching.
                setBody(PostSpotTests(spotTests = unsyncedSpotTests))
                method = HttpMethod.Post
            }
            d { "🔄⬆️ Upload unsynced spot tests request complete" }
            if (resp.status.isSuccess()) {
                val dbResp = getDb()
                // Only the ids sent in this request are marked, and only after a 2xx status; any
                // other status leaves them unsynced, so they are sent again on the next sync.
                dbResp.updateSpotTestSyncedAt(
                    spotTestIds = unsyncedSpotTests.map { it.id },
                    syncedAt = uploadedAt,
                    maxUpdatedAt = uploadedAt,
                )
                d { "🔄💾 Updated syncedAt for ${unsyncedSpotTests.size} spot tests" }
                UnsyncedEntityUploadResult(ok = true, count = unsyncedSpotTests.size)
            } else {
                // The server's error body becomes the message, and the HTTP status is kept
                // alongside it.
                val bodyTxt = resp.bodyAsText()
                UnsyncedEntityUploadResult(
                    ok = false,
                    count = unsyncedSpotTests.size,
                    error = EntitySyncError(
                        status = resp.status.value,
                        message = bodyTxt,
                    )
                )
            }
        } catch (ce: Exception) {
            // Network and client errors also leave the rows unsynced, and the whole batch size is
            // reported as count.
            d(ce) { "🔄‼️ Error uploading unsynced spot tests" }
            UnsyncedEntityUploadResult(
                ok = false,
                count = unsyncedSpotTests.size,
                error = EntitySyncError(message = ce.message ?: "Unknown error")
            )
        }
    }

    private suspend fun getFirstSpotTestBatch(sinceMs: Long?): GetSpotTests {
        d { "🔄⬇️⏳ Fetching spot tests since ${sinceMs?.asInstant()}" }
        val resp = client().request {
            url {
                path("/v1/profile/spot_test/")
                // The timestamp is sent as epoch milliseconds; with no since value the parameter
                // is left out and the full list is requested.
                if (sinceMs != null) parameters.append("updated_at__gt", sinceMs.toString())
            }
            method = HttpMethod.Get
        }
        return parseSpotTestsResponse(resp)
    }

    private suspend fun getNextSpotTestBatch(nextUrl: String): GetSpotTests {
        d { "🔄⬇️⏳ Fetching next spot test batch: $nextUrl" }
        val resp = client().request {
            // The next link is used exactly as the server gave it, so its own query string carries
            // the paging state.
            url(nextUrl)
            method = HttpMethod.Get
        }
        return parseSpotTestsResponse(resp)
    }

    private suspend fun parseSpotTestsResponse(resp: HttpResponse): GetSpotTests {
        // Integer division gives whole KB, so 5000 bytes logs 4; without a Content-Length header
        // it logs null.
        d { "🔄⬇️🔨 Parsing fetched spot tests (status=${resp.status}; length=${resp.contentLength()?.div(1024)} KB)" }
        val result = if (resp.status.isSuccess()) {
            resp.parseSpotTestsStreaming(json)
        } else {
            // A failed status becomes an exception carrying the status and body, and the catch in
            // getSpotTests reports it as the sync error.
            val bodyTxt = resp.bodyAsChannel().readRemaining().use { it.readText() }
            d { "🔄‼️ Error fetching spot tests: ${resp.status} - $bodyTxt" }
            throw Exception("Error fetching spot tests: ${resp.status} - $bodyTxt")
        }
        d { "🔄⬇️✅ Got: ${result.results.spotTests.size} spot tests" }
        return result
    }

    private suspend fun getSpotTests(): EntitySyncResult {
        // Declared outside the try so the catch can still report how many rows were uploaded, or 0
        // if the failure came first.
        var uploadResult: UnsyncedEntityUploadResult? = null
        return try {
            // Get latest by updatedAt
            val since = getDb().latestSyncedSpotTestUpdatedAt()

            // Upload any unsynced spot tests
            uploadResult = uploadUnsyncedSpotTests()
            // A failed upload stops the sync before any download, and finally still clears the
            // inserting flag.
            if (!uploadResult.ok) return EntitySyncResult(
                ok = false,
                error = uploadResult.error,
                uploadedCount = uploadResult.count,
            )

            // next is null only before the first page and after the last one, which is what
            // chooses the first-page request over the next-link request.
            var next: String? = null
            var total = 0
            while (true) {
                // Get next batch of spot tests
                val loadTime = nowMs()
                // loadTime is taken just before this page is requested and becomes the syncedAt of
                // every row in it.
                val results =
                    if (next == null) getFirstSpotTestBatch(since) else getNextSpotTestBatch(next)
                next = results.next

                // The flag is raised only when another page follows, so a one-page sync never sets
                // it; once raised it stays true until finally.
                if (next != null) {
                    d { "🔄💾⏸️ Pausing spot test updates (more batches available)" }
                    AppState.isInsertingSyncedSpotTests.value = true
                }

                // Insert into db
                results.results.takeIf { it.spotTests.isNotEmpty() }?.let {
                    // The logged range is a running 1-based position: after pages of 100 and 100,
                    // a page of 40 logs 201 - 240, and total ends at 240. An empty page inserts
                    // nothing, but its next link is still followed.
                    d { "🔄💾⏳ Inserting spot tests ${total + 1} - ${total + it.spotTests.size}" }
                    getDb().insertSpotTests(it.spotTests, syncedAt = loadTime)
                    total += it.spotTests.size
                    d { "🔄💾✅ Inserted: ${it.spotTests.size} spot tests" }
                }

                if (next == null) {
                    d { "🔄✅ Synced: $total spot tests" }
                    return EntitySyncResult(ok = true, uploadedCount = uploadResult.count, downloadedCount = total)
                }
            }
            // The loop only ends through a return or an exception, so this value is never
            // produced.
            @Suppress("UNREACHABLE_CODE")
            EntitySyncResult(ok = true)
        } catch (ce: Exception) {
            d(ce) { "🔄‼️ Error getting spot tests" }
            EntitySyncResult(
                ok = false,
                error = EntitySyncError(message = ce.message ?: "Unknown error"),
                uploadedCount = uploadResult?.count ?: 0,
            )
        } finally {
            // Runs on every exit, including early returns and exceptions, so the flag never stays
            // raised after a sync.
            AppState.isInsertingSyncedSpotTests.value = false
        }
    }

    /**
     * Writes one spot test straight to the database without taking the sync mutex and without
     * needing start; malformed JSON makes decodeFromString throw to the caller.
     */
    fun insertOrUpdateSpotTest(spotTestJson: String) {
        val spotTest = json.decodeFromString<SpotTest>(spotTestJson)
        // A null syncedAt is passed for rows that did not come from a sync page.
        getDb().insertSpotTests(listOf(spotTest), null)
        d { "💾 Inserted spot test to db..." }
    }
}
