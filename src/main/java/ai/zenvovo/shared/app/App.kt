/*
 * Builds the shared managers once and keeps them as lateinit fields, each wired to one DBManager,
 * one coroutine scope and the shared event emitter. init uses double-checked locking: it reads a
 * volatile flag before and after taking a coroutine mutex, and runBlocking holds the calling
 * thread until construction ends. The managers are built in dependency order and the flag is set
 * last. Reading a field before init has finished throws UninitializedPropertyAccessException.
 * Event listeners are added and removed on the same emitter the managers send through.
 */
package ai.zenvovo.shared.app

import ai.zenvovo.shared.DBManager
import ai.zenvovo.shared.DriverFactory
import ai.zenvovo.shared.getDefaultDriverFactory
import ai.zenvovo.shared.mic.RecorderFactory
import ai.zenvovo.shared.mic.getDefaultRecorderFactory
import ai.zenvovo.shared.revision.CompletionManager
import ai.zenvovo.shared.revision.RevisionManager
import ai.zenvovo.shared.session.SessionManager
import ai.zenvovo.shared.session.SessionUpdateManager
import ai.zenvovo.shared.srs.SrsManager
import ai.zenvovo.shared.stats.StatsManager
import ai.zenvovo.shared.test.SpotTestManager
import ai.zenvovo.shared.wird.WirdGenerator

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object App {

    /**
     * Volatile, so the lock-free check at the top of init sees the true written by another
     * thread's finished init.
     */
    @Volatile
    internal var isInitialized = false

    //Initialized in init
    lateinit var recorderFactory: RecorderFactory
    lateinit var dbManager: DBManager
    lateinit var sessionManager: SessionManager
    lateinit var sessionUpdateManager: SessionUpdateManager
    lateinit var statsManager: StatsManager
    lateinit var appManager: AppManager
    lateinit var spotTestManager: SpotTestManager
    lateinit var wirdGenerator: WirdGenerator
    lateinit var srsManager: SrsManager
    lateinit var completionManager: CompletionManager
    lateinit var revisionManager: RevisionManager

    /**
     * A coroutine Mutex is not reentrant, so code running inside init must not call init again.
     */
    internal val initMutex = Mutex()
    internal val sharedEventEmitter = DefaultSharedEventEmitter

    fun init(
        sqlDriverFactory: DriverFactory? = null,
        audioRecorderFactory: RecorderFactory? = null,
        lifecycleScope: CoroutineScope? = null
    ): App {
        if (isInitialized) return this
        runBlocking {
            initMutex.withLock {
                // Another caller may have finished initialization while this one waited for the lock
                if (isInitialized) return@runBlocking
                // Without a caller scope, a Default-dispatcher scope is created, and nothing in
                // this object cancels it.
                val scope = lifecycleScope ?: CoroutineScope(Dispatchers.Default)
                val sqlDriver = sqlDriverFactory ?: getDefaultDriverFactory()
                // These throws leave isInitialized false, and withLock releases the mutex as they
                // propagate, so a later init call can retry with a factory.
                sqlDriver ?: throw IllegalStateException("A DriverFactory is required to initialize the app")
                val recorderFactoryResolved =
                    audioRecorderFactory ?: getDefaultRecorderFactory()
                recorderFactoryResolved
                    ?: throw IllegalStateException("A RecorderFactory is required to initialize the app")
                recorderFactory = recorderFactoryResolved
                // dbManager must exist before the managers below, since each of them receives it.
                dbManager = DBManager(sqlDriver)
                sessionManager =
                    SessionManager(eventEmitter = sharedEventEmitter, lifecycleScope = scope, dbManager = dbManager)
                spotTestManager =
                    SpotTestManager(eventEmitter = sharedEventEmitter, lifecycleScope = scope, dbManager = dbManager)
                wirdGenerator =
                    WirdGenerator(eventEmitter = sharedEventEmitter, lifecycleScope = scope, dbManager = dbManager)
                srsManager = SrsManager(eventEmitter = sharedEventEmitter, dbManager = dbManager)
                // Built only after the session, spot test, wird and SRS managers it takes as
                // arguments.
                appManager = AppManager(
                    eventEmitter = sharedEventEmitter,
                    lifecycleScope = scope,
                    dbManager = dbManager,
                    sessionManager = sessionManager,
                    spotTestManager = spotTestManager,
                    wirdGenerator = wirdGenerator,
                    srsManager = srsManager
                )

                sessionUpdateManager =
                    SessionUpdateManager(
                        eventEmitter = sharedEventEmitter,
                        lifecycleScope = scope,
                        dbManager = dbManager
                    )
                statsManager = StatsManager(eventEmitter = sharedEventEmitter, scope, dbManager = dbManager)
                // statsManager must be assigned first. Both of these take it, and RevisionManager
                // also takes wirdGenerator.
                completionManager = CompletionManager(statsManager)
                revisionManager = RevisionManager(statsManager, wirdGenerator)

                Log.setEmitter(sharedEventEmitter)
                // Set last and under the lock, so the fast-path return happens only after every
                // lateinit field is assigned.
                isInitialized = true
            }
        }
        return this
    }

    fun addEventListener(eventName: String, listener: (String) -> Unit) {
        sharedEventEmitter.addListener(eventName, listener)
    }

    /**
     * Drops every listener registered under eventName, not just one.
     */
    fun removeEventListener(eventName: String) {
        sharedEventEmitter.removeListener(eventName)
    }
}
