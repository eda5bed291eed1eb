/*
 * Starts MainActivity under Robolectric before each test, then drives the app's native layer in
 * two ways. One path goes through the React Native modules the host builds, invoked by reflection
 * with a JsPromise appended as the bridge would. The other goes through newly constructed Nitro
 * hybrid objects, whose Promise results are awaited with a timeout. The App singleton is state
 * shared by all of this: setup clears its initialized flag, each database test calls initDB before
 * any database-backed call, and awaitEvent adds and removes App event listeners around a call so
 * asynchronous work can be observed.
 */
package com.vellenia.iqra

import ai.zenvovo.shared.JsPromise
import ai.zenvovo.shared.app.App
import ai.zenvovo.shared.app.AppManagerAndroid
import ai.zenvovo.shared.app.SPOT_TESTS_UPDATED
import android.view.WindowManager
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.NativeModule
import com.jalderix.nitro.core.Promise
import com.jalderix.nitro.zenvovo.HybridAppManager
import com.jalderix.nitro.zenvovo.HybridCompletionManager
import com.jalderix.nitro.zenvovo.HybridRevisionManager
import com.jalderix.nitro.zenvovo.HybridSessionManager
import com.jalderix.nitro.zenvovo.HybridSessionUpdateManager
import com.jalderix.nitro.zenvovo.HybridSpotTestManager
import com.jalderix.nitro.zenvovo.HybridSrsManager
import com.jalderix.nitro.zenvovo.HybridStatsManager
import com.jalderix.nitro.zenvovo.HybridWirdGenerator
import fsrs.default_w
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The program's start, and a call through each React Native module and Nitro object to its manager. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    /**
     * Kept so the first test can read the started window's soft-input mode.
     */
    private lateinit var activity: MainActivity
    /**
     * Keyed by each module's getName, as ReactNativeHost.nativeModules builds them; getValue in rn
     * throws for a name that is not there.
     */
    private lateinit var modules: Map<String, NativeModule>

    @Before
    fun startApp() {
        App.isInitialized = false // each test's application gets its own App
        // setup() takes the activity through create, start and resume before any test reads its
        // window or modules.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The lazy map is built on first access from every package's createNativeModules, and the
        // same module instances serve the whole test.
        modules = (RuntimeEnvironment.getApplication() as ReactApplication).reactNativeHost.nativeModules
    }

    /** Calls a React Native module's method as the bridge does, and waits for its promise. */
    private fun rn(module: String, method: String, vararg args: Any?): Any? {
        // The method is found by name alone, so single() throws when the module has no method of
        // that name or more than one.
        val target = modules.getValue(module)
        val promise = JsPromise()
        // The promise is passed after the caller's arguments, which must match the method's
        // parameters in order and type.
        target.javaClass.methods.single { it.name == method }.invoke(target, *args, promise)
        // A rejected promise comes out of getOrThrow as an exception, failing the test at this
        // call.
        return promise.await().getOrThrow()
    }

    /**
     * Blocks until a Nitro Promise settles, failing after 20 seconds instead of hanging.
     */
    private fun <T> Promise<T>.get(): T = runBlocking { withTimeout(20_000) { await() } }

    @Test
    fun startingMainActivityCreatesTheModulesAndInitialisesApp() {
        // The key set must match exactly, so any module added to or dropped from a package fails
        // here.
        assertEquals(
            setOf("Calculator", "WirdGenerator", "SessionManager", "SessionUpdateManager", "StatsManager", "AppManager", "SrsManager"),
            modules.keys,
        )
        // Setup cleared the flag, so true here means starting the activity initialised App.
        assertTrue(App.isInitialized)
        // The cutout setting keeps the manifest's adjustResize.
        val adjust = activity.window.attributes.softInputMode and WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST
        // The mask keeps only the adjust bits, so the other soft-input flags do not affect the
        // comparison.
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE, adjust)
    }

    @Test
    fun reactNativeModulesReachTheirManagers() {
        assertEquals(5, rn("Calculator", "add", 2, 3))
        // JS listens for spot-test updates, and initDB reports the latest one.
        val jsEvents = mutableListOf<String>()
        (RuntimeEnvironment.getApplication() as ReactApplication).reactNativeHost.reactContext.jsEventListeners += { name, _ -> jsEvents += name }
        (modules.getValue("AppManager") as AppManagerAndroid).addListener(SPOT_TESTS_UPDATED)
        // initDB resolves with null; the session, stats and SRS calls below rely on the database
        // it opens.
        assertEquals(null, rn("AppManager", "initDB", "rn.db", true))
        // A read of page 12 lasting 60 000 ms is what later shows up as engagementTime 60000 and
        // as a session today in the streak.
        assertEquals(null, rn("SessionUpdateManager", "markPageRead", 12, 60_000))
        assertTrue((rn("SessionUpdateManager", "getStreakInfo") as String).contains("\"hasSessionToday\":true"))
        // The range from 2000 to 2999 takes in today's recorded read.
        assertTrue((rn("SessionManager", "calculateSessionStatsWithinDateRange", "2000-01-01", "2999-12-31") as String).contains("\"engagementTime\":60000"))
        assertTrue((rn("SessionManager", "syncWirds", true) as String).contains("\"ok\":true")) // App's database scope
        assertTrue((rn("StatsManager", "calculateStats", "{}") as String).startsWith("{"))
        // An iteration id that has no cache yields an empty JSON array rather than a rejection.
        assertEquals("[]", rn("WirdGenerator", "getCachedWirdSessions", "no-such-iteration"))
        assertEquals(0.9, rn("SrsManager", "getRecallability", 2, 1.0, 0.0, 86_400_000.0) as Double, 1e-9)
        // App's managers, whose database scope initDB set: the SRS write and the async caching run and report.
        assertEquals("", awaitEvent("CACHED_WIRD_ITERATIONS") { rn("WirdGenerator", "cacheAllCurrentWirdIterationsAsync", true) })
        // Positional arguments must line up with the module method's parameters; calculateSrs
        // below relies on this initialisation.
        rn("SrsManager", "initialize", 36500, 0.9, default_w.toString(), false, true, null, "[]", "[1001]", "{}")
        awaitEvent("SRS_UPDATED") { rn("SrsManager", "calculateSrs") }
        // The test expects a newly created HybridSrsManager to see the state produced through the
        // module, so both paths must reach the same manager.
        assertTrue(HybridSrsManager().validateSrsState().get() != "null")
        // The listener was added before initDB, which reported the spot-test update to JS.
        assertTrue(SPOT_TESTS_UPDATED in jsEvents)
    }

    /**
     * The listener is registered before the call, so an event fired inside call is not missed. The
     * finally removes it whether the wait succeeds, times out or the call throws. The event's
     * payload is returned.
     */
    private fun awaitEvent(name: String, call: () -> Unit): String {
        val event = CompletableDeferred<String>()
        App.addEventListener(name) { event.complete(it) }
        try {
            call()
            return runBlocking { withTimeout(20_000) { event.await() } }
        } finally {
            App.removeEventListener(name)
        }
    }

    @Test
    fun nitroObjectsReachTheirManagers() {
        // A separate database file from the React Native test; setup resets App, so this test
        // opens its own database.
        HybridAppManager().initDB("nitro.db", true).get()
        val updates = HybridSessionUpdateManager()
        updates.markPageRead(12.0, 60_000.0).get()
        assertTrue(updates.getStreakInfo().get().contains("\"hasSessionToday\":true"))
        assertTrue(HybridSessionManager().calculateSessionStatsWithinDateRange("2000-01-01", "2999-12-31").get().contains("\"engagementTime\":60000"))
        // Without a started SpotTestManager, the promise resolves with a result carrying the
        // error, whose message is checked word for word.
        assertEquals("SpotTestManager not started", HybridSpotTestManager().syncSpotTests(false).get().error?.message)
        assertTrue(HybridStatsManager().calculateStats("{}").get().startsWith("{"))
        // With nothing recorded, completions come back as an empty JSON object.
        assertEquals("{}", HybridCompletionManager().calculateCompletions().get())
        assertTrue(HybridRevisionManager().getBalancedRevisionResult(7.0, 30.0, 1.0, 3.0, 6.0, 2.0).get().startsWith("{"))
        assertEquals("[]", HybridWirdGenerator().getCachedWirdSessions("no-such-iteration").get())
        // The Nitro method returns a nullable value directly, not a promise, and must agree with
        // the module path's 0.9.
        assertEquals(0.9, HybridSrsManager().getRecallability(2.0, 1.0, 0.0, 86_400_000.0)!!, 1e-9)
    }
}
