/*
 * Exposes the app-wide SrsManager to JavaScript as a React Native module named "SrsManager". Each
 * promise-based method launches a coroutine on the given scope, forwards its arguments to the
 * shared App.srsManager, and resolves the promise with the result, or with null for methods that
 * return nothing. Any throwable rejects the promise with its messages and JS extra data. JSON
 * string arguments that carry lists are decoded before forwarding, and the listener methods only
 * relay to the base class's event emitter.
 */
package ai.zenvovo.shared.srs

import ai.zenvovo.shared.DBManager
import ai.zenvovo.shared.app.App

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod

import de.voize.reaktnativetoolkit.util.ReactNativeModuleBase
import de.voize.reaktnativetoolkit.util.allMessages
import de.voize.reaktnativetoolkit.util.getJSExtraData
import de.voize.reaktnativetoolkit.util.unsubscribeFromFlow

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

/**
 * The base class receives a one-element list holding SRS_DEBUG.
 */
class SrsManagerAndroid(
  reactContext: ReactApplicationContext,
  private val coroutineScope: CoroutineScope,
  lifecycleScope: CoroutineScope,
  dbManager: DBManager,
) : ReactNativeModuleBase(reactContext, listOf(SRS_DEBUG)) {
  /**
   * App's SrsManager, whose database scope initDB sets, so that the full-replay write can run.
   */
  internal val wrappedModule: SrsManager = App.srsManager

  /**
   * JavaScript looks the module up under this name, not under the Android class name.
   */
  override fun getName(): String = "SrsManager"

  @ReactMethod
  fun addListener(eventName: String) {
    // React Native's NativeEventEmitter calls addListener and removeListeners when JavaScript
    // subscribes or unsubscribes, so both must exist even though they only forward.
    eventEmitter.addListener(eventName)
  }

  @ReactMethod
  fun removeListeners(count: Int) {
    eventEmitter.removeListeners(count)
  }

  @ReactMethod
  fun initialize(
    maximumIntervalDays: Int,
    targetRetention: Double,
    weights: String,
    enableFuzz: Boolean,
    enableShortTerm: Boolean,
    gradeRubricJson: String?,
    rememorizeLogJson: String,
    memorizedAyahs: String,
    memorizationCutoffsJson: String,
    promise: Promise,
  ) {
    // The bridge call returns at once, and the outcome reaches JavaScript later through the
    // promise.
    coroutineScope.launch {
      // runCatching also catches JSON decoding errors, so a malformed weights or memorizedAyahs
      // string rejects the promise rather than escaping into the scope.
      runCatching {
        wrappedModule.initialize(
          maximumIntervalDays,
          targetRetention,
          Json.decodeFromString<List<Double>>(weights),
          enableFuzz,
          enableShortTerm,
          gradeRubricJson,
          rememorizeLogJson,
          Json.decodeFromString<List<Int>>(memorizedAyahs),
          memorizationCutoffsJson,
        )
      }.onSuccess {
        promise.resolve(null)
      }.onFailure {
        // Rejects with a null code, the throwable's combined messages, and its extra data
        // converted to a native map.
        promise.reject(null, it.allMessages(), it, Arguments.makeNativeMap(it.getJSExtraData()))
      }
    }
  }

  @ReactMethod
  fun calculateSrs(
    promise: Promise,
  ) {
    coroutineScope.launch {
      runCatching {
        wrappedModule.calculateSrs()
      }.onSuccess {
        promise.resolve(it)
      }.onFailure {
        promise.reject(null, it.allMessages(), it, Arguments.makeNativeMap(it.getJSExtraData()))
      }
    }
  }

  /**
   * The timestamps arrive as JS numbers and are truncated to Long.
   */
  @ReactMethod
  fun getRecallability(
    state: Int,
    stability: Double,
    lastReview: Double,
    now: Double,
    promise: Promise,
  ) {
    coroutineScope.launch {
      runCatching {
        // toLong drops the fraction, so 1700000000123.9 becomes 1700000000123.
        wrappedModule.getRecallability(state, stability, lastReview.toLong(), now.toLong())
      }.onSuccess {
        promise.resolve(it)
      }.onFailure {
        promise.reject(null, it.allMessages(), it, Arguments.makeNativeMap(it.getJSExtraData()))
      }
    }
  }

  @ReactMethod
  fun setGradeRubric(
    gradeRubricJson: String,
    promise: Promise,
  ) {
    coroutineScope.launch {
      runCatching {
        wrappedModule.setGradeRubric(gradeRubricJson)
      }.onSuccess {
        promise.resolve(null)
      }.onFailure {
        promise.reject(null, it.allMessages(), it, Arguments.makeNativeMap(it.getJSExtraData()))
      }
    }
  }

  @ReactMethod
  fun unsubscribeFromToolkitUseFlow(subscriptionId: String) {
    // Ends a flow subscription the toolkit opened for JavaScript, identified by the id it handed
    // out.
    unsubscribeFromFlow(subscriptionId)
  }
}
