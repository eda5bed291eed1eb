/*
 * Exposes the app-wide session manager to React Native JavaScript under the module name
 * SessionManager. Each promise-returning method starts a coroutine in the injected coroutineScope
 * through launchJson and forwards its arguments unchanged to the matching method of
 * App.sessionManager, so JS gets the outcome through its promise. Listener registration and flow
 * unsubscription are handed to the toolkit base class and its helpers.
 */
package ai.zenvovo.shared.session

import ai.zenvovo.shared.DBManager
import ai.zenvovo.shared.app.App
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import de.voize.reaktnativetoolkit.util.ReactNativeModuleBase
import de.voize.reaktnativetoolkit.util.launchJson
import de.voize.reaktnativetoolkit.util.unsubscribeFromFlow
import kotlinx.coroutines.CoroutineScope

/**
 * The list passed to the base class names SESSIONS_DEBUG as this module's event.
 */
class SessionManagerAndroid(
  reactContext: ReactApplicationContext,
  private val coroutineScope: CoroutineScope,
  lifecycleScope: CoroutineScope,
  dbManager: DBManager
) : ReactNativeModuleBase(reactContext, listOf("SESSIONS_DEBUG")) {
  /**
   * App's SessionManager, whose database scope initDB sets, so that async syncs can run.
   */
  private val wrappedModule = App.sessionManager

  /**
   * JavaScript finds the module by this string, so changing it breaks the JS callers.
   */
  override fun getName(): String = "SessionManager"

  /**
   * React Native's NativeEventEmitter calls addListener and removeListeners, and both only forward
   * to the base class's eventEmitter.
   */
  @ReactMethod
  fun addListener(eventName: String) {
      eventEmitter.addListener(eventName)
  }

  @ReactMethod
  fun removeListeners(count: Int) {
      eventEmitter.removeListeners(count)
  }

  @ReactMethod
  fun start(authToken: String, appVersion: String, promise: Promise) {
    // Runs off the bridge call in coroutineScope; the result or exception from start reaches JS
    // through the promise.
    coroutineScope.launchJson(promise) {
      wrappedModule.start(authToken, appVersion)
    }
  }

  @ReactMethod
  fun stop(promise: Promise) {
    coroutineScope.launchJson(promise) {
      wrappedModule.stop()
    }
  }

  @ReactMethod
  fun calculateSessionStatsWithinDateRange(startDate: String, endDate: String, promise: Promise) {
    coroutineScope.launchJson(promise) {
      wrappedModule.calculateSessionStatsWithinDateRange(startDate, endDate)
    }
  }

  @ReactMethod
  fun insertOrUpdateWirds(wirdsJson: String, syncedAt: String?, promise: Promise) {
    // syncedAt may be null and is passed through as it is.
    coroutineScope.launchJson(promise) {
      wrappedModule.insertOrUpdateWirds(wirdsJson, syncedAt)
    }
  }

  @ReactMethod
  fun insertOrUpdateSession(sessionJson: String, promise: Promise) {
    coroutineScope.launchJson(promise) {
      wrappedModule.insertOrUpdateSession(sessionJson)
    }
  }

  @ReactMethod
  fun syncSessions(async: Boolean, promise: Promise) {
    // As the wrappedModule note says, async syncs depend on initDB having set the database scope
    // first.
    coroutineScope.launchJson(promise) {
      wrappedModule.syncSessions(async)
    }
  }

  @ReactMethod
  fun syncWirds(async: Boolean, promise: Promise) {
    coroutineScope.launchJson(promise) {
      wrappedModule.syncWirds(async)
    }
  }

  @ReactMethod
  fun calculateMemorizationStats(manualEntriesJson: String, promise: Promise) {
    coroutineScope.launchJson(promise) {
      wrappedModule.calculateMemorizationStats(manualEntriesJson)
    }
  }

  @ReactMethod
  fun calculateEarnedBadges(unearnedBadgeNamesJson: String, promise: Promise) {
    coroutineScope.launchJson(promise) {
      wrappedModule.calculateEarnedBadges(unearnedBadgeNamesJson)
    }
  }

  @ReactMethod
  fun calculateAndReportLeaderboardStats(promise: Promise) {
      coroutineScope.launchJson(promise) {
          wrappedModule.calculateAndReportLeaderboardStats()
      }
  }

  @ReactMethod
  fun unsubscribeFromToolkitUseFlow(subscriptionId: String) =
    unsubscribeFromFlow(subscriptionId)
}
