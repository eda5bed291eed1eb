/*
 * Exposes a StatsManager to React Native as the module named "StatsManager". calculateStats is
 * forwarded to the wrapped instance on the given coroutine scope, and its result or error settles
 * the JS promise. Listener counts and flow unsubscriptions go to the base class's event emitter
 * and helpers.
 */
package ai.zenvovo.shared.stats

import ai.zenvovo.shared.DBManager

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod

import de.voize.reaktnativetoolkit.util.ReactNativeModuleBase
import de.voize.reaktnativetoolkit.util.allMessages
import de.voize.reaktnativetoolkit.util.getJSExtraData
import de.voize.reaktnativetoolkit.util.reactNativeValueJson
import de.voize.reaktnativetoolkit.util.unsubscribeFromFlow

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.serializer

class StatsManagerAndroid(
  reactContext: ReactApplicationContext,
  private val coroutineScope: CoroutineScope,
  lifecycleScope: CoroutineScope,
  dbManager: DBManager,
) : ReactNativeModuleBase(reactContext, listOf(STATS_DEBUG)) {
  /**
   * Built with the base class's eventEmitter, so events from StatsManager reach listeners
   * registered through addListener. It is given lifecycleScope, not coroutineScope.
   */
  internal val wrappedModule = StatsManager(eventEmitter, lifecycleScope, dbManager)

  override fun getName(): String = "StatsManager"

  @ReactMethod
  fun addListener(eventName: String) {
    eventEmitter.addListener(eventName)
  }

  @ReactMethod
  fun removeListeners(count: Int) {
    eventEmitter.removeListeners(count)
  }

  @ReactMethod
  fun calculateStats(manualEntriesJson: String, promise: Promise) {
    // The bridge call returns at once, and the promise is settled later from inside this
    // coroutine.
    coroutineScope.launch {
      Result.runCatching {
        val result: Any? = wrappedModule.calculateStats(manualEntriesJson)
        // Primitives are passed to JS as they are; anything else is sent as JSON
        when (result) {
          is Unit -> null
          // A Unit result becomes null, so a call with no result resolves in JS as null.
          null, is String, is Boolean, is Number -> result

          else -> reactNativeValueJson.encodeToString(String.serializer(), result as String)
        }
      }.apply {
        onSuccess { promise.resolve(it) }
        // The rejection carries every nested message of the error, plus the error's extra data as
        // a native map.
        onFailure { promise.reject(null, it.allMessages(), it, Arguments.makeNativeMap(it.getJSExtraData())) }
      }
    }
  }

  @ReactMethod
  fun unsubscribeFromToolkitUseFlow(subscriptionId: String) {
    unsubscribeFromFlow(subscriptionId)
  }
}
