/*
 * Manages the lifetime of one open Database. initDB opens it through DBManager, creates a scope
 * for it, hands that scope to the session, spot test, wird and SRS managers, and subscribes to
 * change flows. closeDB cancels the scope, detaches it from those managers and closes the
 * database. Each latest-updated-at query becomes a flow that sends its maximum timestamp as a
 * string event. The fingerprint query triggers an SRS recompute. The AppState insert flags mute
 * every flow except the wird flow.
 */
package ai.zenvovo.shared.app

import ai.zenvovo.shared.DBManager
import ai.zenvovo.shared.data.Database
import ai.zenvovo.shared.maximumTextureHeight
import ai.zenvovo.shared.session.SessionManager
import ai.zenvovo.shared.srs.SrsManager
import ai.zenvovo.shared.test.SpotTestManager
import ai.zenvovo.shared.wird.MushafConstants
import ai.zenvovo.shared.wird.MushafLayouts
import ai.zenvovo.shared.wird.WirdGenerator

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToOne
import app.cash.sqldelight.coroutines.mapToOneOrNull

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

/**
 * The flows below send string literals equal to these values, so renaming a constant alone does
 * not change the events sent.
 */
const val MISTAKES_UPDATED = "MISTAKES_UPDATED"
const val SESSIONS_UPDATED = "SESSIONS_UPDATED"
const val SPOT_TESTS_UPDATED = "SPOT_TESTS_UPDATED"
const val WIRDS_UPDATED = "WIRDS_UPDATED"
const val DEBUG_MSG = "DEBUG_MSG"

class AppManager(
    private val eventEmitter: SharedEventEmitter,
    private val lifecycleScope: CoroutineScope,
    private val dbManager: DBManager,
    private val sessionManager: SessionManager,
    private val spotTestManager: SpotTestManager,
    private val wirdGenerator: WirdGenerator,
    private val srsManager: SrsManager
): Loggable {

    private var db: Database? = null
    /**
     * Owns every collector started by subscribeToUpdates. It is null before the first initDB and
     * after closeDB.
     */
    private var dbScope: CoroutineScope? = null

    /**
     * Counts subscriptions across all initDB calls and is never reset. It is only used in log
     * text.
     */
    private var subscribeCount = 0

    @Throws(Exception::class)
    fun initDB(dbName: String, isWalEnabled: Boolean) {
        d { "💾⏳ Initializing DB..." }
        // A prior DB instance's flow subscriptions must be torn down (and hence re-subscribed
        // below against the new Database instance).
        dbScope?.let {
            d { "🧠🔁 [trigger] initDB: cancelling stale dbScope from a prior init (flows re-subscribed)" }
            it.cancel()
        }
        val database = dbManager.initDB(dbName, isWalEnabled)
        // New scope for the new DB instance; cancelled on closeDB() or the next initDB().
        val scope = CoroutineScope(lifecycleScope.coroutineContext + SupervisorJob())
        db = database
        dbScope = scope
        // All four managers share this one scope. It is cancelled only by closeDB or the next
        // initDB.
        sessionManager.dbScope = scope
        spotTestManager.dbScope = scope
        wirdGenerator.dbScope = scope
        srsManager.dbScope = scope

        subscribeToUpdates(database, scope)
        d { "💾✅ Initialized DB" }
    }

    /**
     * Wires the DB change flows that emit UI events (sessions, mistakes, spot tests, wirds)
     * and trigger SRS recomputes.
     *
     * Subscriptions are tied to [dbScope] of the currently open Database instance.
     */
    private fun subscribeToUpdates(db: Database, dbScope: CoroutineScope) {
        subscribeCount += 1
        d {
            "🧠🔁 [trigger] subscribeToUpdates: wiring session+mistake flows (subscription " +
                "#$subscribeCount)"
        }

        // TODO - perhaps this should be in the SessionManager?
        db.sessionQueries.selectLatestUpdatedAt()
            .asFlow()
            .mapToOneOrNull(dbScope.coroutineContext)
            .map { sessionsUpdatedAt ->
                sessionsUpdatedAt?.MAX?.toString() ?: "0"
            }
            .combine(AppState.isInsertingSyncedSessions)
            { sessionsUpdatedAt, isInsertingSyncedSessions ->
                if (isInsertingSyncedSessions) null else sessionsUpdatedAt
            }
            .filterNotNull()
            .onEach { sessionsUpdatedAt ->
                eventEmitter.sendEvent("SESSIONS_UPDATED", sessionsUpdatedAt)
            }
            .catch { e -> d { "Error in sessionQueries.selectLatestUpdatedAt(): $e" } }
            .launchIn(dbScope)

        // This follows the same pattern as the session flow above. An empty table gives a null
        // MAX, which maps to "0", and a MAX of 42 becomes "42". While the insert flag is true,
        // combine yields null and filterNotNull drops it. When the flag returns to false, combine
        // re-emits the latest value, so one event follows the whole batch. The same value can be
        // sent again whenever the query re-runs. After catch handles an error, that flow stops
        // until the next initDB.
        db.mistakeQueries.selectLatestUpdatedAt()
            .asFlow()
            .mapToOneOrNull(dbScope.coroutineContext)
            .map { mistakesMaxUpdatedAt ->
                mistakesMaxUpdatedAt?.MAX?.toString() ?: "0"
            }
            .combine(AppState.isInsertingSyncedSessions)
            { mistakesMaxUpdatedAt, isInsertingSyncedSessions ->
                if (isInsertingSyncedSessions) null else mistakesMaxUpdatedAt
            }
            .filterNotNull()
            .onEach { mistakesMaxUpdatedAt ->
                eventEmitter.sendEvent("MISTAKES_UPDATED", mistakesMaxUpdatedAt)
            }
            .catch { e -> d { "Error in mistakeQueries.selectLatestUpdatedAt(): $e" } }
            .launchIn(dbScope)

        // mapToOne expects exactly one row. When an insert batch ends, the re-emitted fingerprint
        // reaches calculateSrs only if it differs from the last one passed on. While a recompute
        // runs, only the newest pending fingerprint is kept.
        db.sessionQueries.selectSrsSourceFingerprint()
            .asFlow()
            .mapToOne(dbScope.coroutineContext)
            .combine(AppState.isInsertingSyncedSessions)
            { fingerprint, isInserting -> if (isInserting) null else fingerprint }
            .filterNotNull()
            // Collapse identical consecutive fingerprints so SRS isn't recomputed redundantly.
            .distinctUntilChanged()
            // Conflate: a long recompute must not back up the source flow.
            .conflate()
            .onEach { fp ->
                d { "🧠🔁 [trigger] SRS fingerprint changed (count=${fp.sessionsCount}, " +
                    "maxUpd=${fp.maxUpdatedAt}, maxStart=${fp.maxStartedAt}) → calculateSrs" }
                // The catch operator below would end the whole flow, so failures are handled per
                // recompute here instead.
                try {
                    srsManager.calculateSrs()
                } catch (e: Exception) {
                    // Keep the collector alive so later fingerprint changes still recompute.
                    d { "🧠🔁 SRS recompute failed (collector continues): $e" }
                }
            }
            .catch { e -> d { "Error in sessionQueries.selectSrsSourceFingerprint(): $e" } }
            .launchIn(dbScope)

        db.spotTestQueries.selectLatestUpdatedAt()
            .asFlow()
            .mapToOneOrNull(dbScope.coroutineContext)
            .map { spotTestsUpdatedAt ->
                spotTestsUpdatedAt?.MAX?.toString() ?: "0"
            }
            .combine(AppState.isInsertingSyncedSpotTests)
            { spotTestsUpdatedAt, isInsertingSyncedSpotTests ->
                if (isInsertingSyncedSpotTests) null else spotTestsUpdatedAt
            }
            .filterNotNull()
            .onEach { spotTestsUpdatedAt ->
                eventEmitter.sendEvent("SPOT_TESTS_UPDATED", spotTestsUpdatedAt)
            }
            .catch { e -> d { "Error in spotTestQueries.selectLatestUpdatedAt(): $e" } }
            .launchIn(dbScope)

        // This flow is not combined with an insert flag, so wird events are still sent while
        // synced sessions or spot tests are being inserted.
        db.wirdQueries.selectLatestUpdatedAt()
            .asFlow()
            .mapToOneOrNull(dbScope.coroutineContext)
            .map { wirdsUpdatedAt ->
                wirdsUpdatedAt?.MAX?.toString() ?: "0"
            }
            .onEach { wirdsUpdatedAt ->
                eventEmitter.sendEvent("WIRDS_UPDATED", wirdsUpdatedAt)
            }
            .catch { e -> d { "Error in wirdQueries.selectLatestUpdatedAt(): $e" } }
            .launchIn(dbScope)
    }

    @Throws(Exception::class)
    fun closeDB() {
        d { "💾⏳ Closing DB..." }
        // Tear down this DB instance's flow subscriptions; the next initDB() re-subscribes them.
        d { "🧠🔁 [trigger] closeDB: cancelling dbScope (flow subscriptions teardown)" }
        // If no database was ever opened, the ?. skips the cancel, but dbManager.closeDB still
        // runs below.
        dbScope?.cancel()
        sessionManager.dbScope = null
        spotTestManager.dbScope = null
        wirdGenerator.dbScope = null
        srsManager.dbScope = null
        srsManager.clearConfig()

        db = null
        dbScope = null

        // Cancellation is requested before the driver is closed.
        dbManager.closeDB()
        d { "💾⏹️ Closed DB" }
    }

    @Throws(Exception::class)
    fun setMushafLayout(mushafLayout: String) {
        // valueOf requires an exact, case-sensitive constant name and throws
        // IllegalArgumentException otherwise.
        val newMushafLayout = MushafLayouts.valueOf(mushafLayout)
        MushafConstants.onMushafLayoutSelected(newMushafLayout)
    }

    @Throws(Exception::class)
    fun maxSkiaCanvasHeight(): Int = maximumTextureHeight

}
