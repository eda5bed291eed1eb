/*
 * Connects a session-tracking object to the React Native JavaScript bridge. Each promise-based
 * bridge method starts its own coroutine on the injected coroutineScope and passes its arguments
 * unchanged to the wrapped SessionUpdateManager. It then settles the JavaScript promise: the two
 * getters resolve with their value, every other call resolves with null, and any throwable rejects
 * with its messages and extra data. The wrapped object shares the base class's eventEmitter, so
 * events it sends reach the listeners registered through addListener. Nothing here orders one
 * bridge call after another, because each one runs in a separate coroutine.
 */
package ai.zenvovo.shared.session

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
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer

public class SessionUpdateManagerAndroid(
    reactContext: ReactApplicationContext,
  private val coroutineScope: CoroutineScope,
  lifecycleScope: CoroutineScope,
  dbManager: DBManager
) :
  ReactNativeModuleBase(reactContext, listOf("SESSIONS_DEBUG")) {
  /**
   * Built once at construction from the inherited eventEmitter, lifecycleScope and dbManager, so
   * every bridge call on this module works on the same manager and database. The injected
   * coroutineScope is kept out of the manager and serves only to launch the per-call coroutines.
   */
  private val wrappedModule =
    SessionUpdateManager(eventEmitter, lifecycleScope, dbManager)

  override fun getName(): String {
    // JavaScript finds the module under this string, so renaming it makes the module unreachable
    // from the JS side without any compile error.
    return "SessionUpdateManager"
  }

  @ReactMethod
  public fun addListener(eventName: String) {
    // Forwards the JS-side subscription bookkeeping to the shared emitter, which the base class
    // set up with the event name SESSIONS_DEBUG.
    eventEmitter.addListener(eventName)
  }

  @ReactMethod
  public fun removeListeners(count: Int) {
    // Passes the count straight to the emitter, which pairs with addListener to track how many JS
    // listeners remain.
    eventEmitter.removeListeners(count)
  }

  @ReactMethod
  @Suppress("unused")
  fun markPageRead(pageNumber: Int, duration: Int, promise: Promise) {
    // Launching lets the bridge call return at once, and the promise is settled later from inside
    // the coroutine.
    coroutineScope.launch {
      // runCatching turns every Throwable from the wrapped call into a rejection instead of
      // letting it escape the coroutine, so the JS caller always hears back once the body has run.
      runCatching {
        wrappedModule.markPageRead(pageNumber, duration)
      }.onSuccess {
        // The result of the wrapped call is discarded, so JS can only learn that the call has
        // completed.
        promise.resolve(null)
      }.onFailure {
        // The error code is null, the message joins the messages of the throwable's chain, and
        // getJSExtraData becomes a native map so JS receives it as the error's userInfo.
        promise.reject(null, it.allMessages(), it, Arguments.makeNativeMap(it.getJSExtraData()))
      }
    }
  }

  @ReactMethod
  @Suppress("unused")
  fun markAADRead(surahNumber: Int, ayahNumber: Int, promise: Promise) {
    coroutineScope.launch {
      runCatching {
        wrappedModule.markAADRead(surahNumber, ayahNumber)
      }.onSuccess {
        promise.resolve(null)
      }.onFailure {
        promise.reject(null, it.allMessages(), it, Arguments.makeNativeMap(it.getJSExtraData()))
      }
    }
  }

  @ReactMethod
  @Suppress("unused")
  fun startListeningSession(surahNumber: Int, ayahNumber: Int, promise: Promise) {
    coroutineScope.launch {
      runCatching {
        wrappedModule.startListeningSession(surahNumber, ayahNumber)
      }.onSuccess {
        promise.resolve(null)
      }.onFailure {
        promise.reject(null, it.allMessages(), it, Arguments.makeNativeMap(it.getJSExtraData()))
      }
    }
  }

  @ReactMethod
  @Suppress("unused")
  fun resumeListeningSession(promise: Promise) {
    coroutineScope.launch {
      runCatching {
        wrappedModule.resumeListeningSession()
      }.onSuccess {
        promise.resolve(null)
      }.onFailure {
        promise.reject(null, it.allMessages(), it, Arguments.makeNativeMap(it.getJSExtraData()))
      }
    }
  }

  @ReactMethod
  @Suppress("unused")
  fun stopListeningSession(promise: Promise) {
    coroutineScope.launch {
      runCatching {
        wrappedModule.stopListeningSession()
      }.onSuccess {
        promise.resolve(null)
      }.onFailure {
        promise.reject(null, it.allMessages(), it, Arguments.makeNativeMap(it.getJSExtraData()))
      }
    }
  }

  @ReactMethod
  @Suppress("unused")
  fun updateListeningSessionPosition(surahNumber: Int, ayahNumber: Int, promise: Promise) {
    coroutineScope.launch {
      runCatching {
        wrappedModule.updateListeningSessionPosition(surahNumber, ayahNumber)
      }.onSuccess {
        promise.resolve(null)
      }.onFailure {
        promise.reject(null, it.allMessages(), it, Arguments.makeNativeMap(it.getJSExtraData()))
      }
    }
  }

  @ReactMethod
  @Suppress("unused")
  fun recordOffPlatformSession(
    startSurahNumber: Int,
    startAyahNumber: Int,
    endSurahNumber: Int,
    endAyahNumber: Int,
    dateStr: String,
    duration: Int,
    isMemorization: Boolean,
    promise: Promise
  ) {
    coroutineScope.launch {
      runCatching {
        // Named arguments keep the four surah and ayah integers from being swapped by accident,
        // because all of them share the Int type.
        wrappedModule.recordOffPlatformSession(
          startSurahNumber = startSurahNumber,
          startAyahNumber = startAyahNumber,
          endSurahNumber = endSurahNumber,
          endAyahNumber = endAyahNumber,
          dateStr = dateStr,
          duration = duration,
          isMemorization = isMemorization
        )
      }.onSuccess {
        promise.resolve(null)
      }.onFailure {
        promise.reject(null, it.allMessages(), it, Arguments.makeNativeMap(it.getJSExtraData()))
      }
    }
  }

  @ReactMethod
  @Suppress("unused")
  fun deleteSession(sessionId: String, promise: Promise) {
    coroutineScope.launch {
      runCatching {
        wrappedModule.deleteSession(sessionId)
      }.onSuccess {
        promise.resolve(null)
      }.onFailure {
        promise.reject(null, it.allMessages(), it, Arguments.makeNativeMap(it.getJSExtraData()))
      }
    }
  }

  @ReactMethod
  @Suppress("unused")
  fun updateSessionMistake(sessionId: String, mistakeJson: String, promise: Promise) {
    coroutineScope.launch {
      runCatching {
        wrappedModule.updateSessionMistake(sessionId, mistakeJson)
      }.onSuccess {
        promise.resolve(null)
      }.onFailure {
        promise.reject(null, it.allMessages(), it, Arguments.makeNativeMap(it.getJSExtraData()))
      }
    }
  }

  @ReactMethod
  @Suppress("unused")
  fun applySessionSyncingCorrection(promise: Promise) {
    coroutineScope.launch {
      runCatching {
        wrappedModule.applySessionSyncingCorrection()
      }.onSuccess {
        promise.resolve(null)
      }.onFailure {
        promise.reject(null, it.allMessages(), it, Arguments.makeNativeMap(it.getJSExtraData()))
      }
    }
  }

  @ReactMethod
  @Suppress("unused")
  fun getLastUpdatedUnsyncedQuranSession(promise: Promise) {
    coroutineScope.launch {
      runCatching {
        val value: Any? = wrappedModule.getLastUpdatedUnsyncedQuranSession()
        // Primitive values pass through as they are; anything else is sent as JSON
        when (value) {
          is Unit -> null
          // A String passes through as it is and is not JSON-encoded, so a value such as abc
          // arrives in JS as abc rather than as a quoted string literal.
          null, is String, is Boolean, is Number -> value
          else -> reactNativeValueJson.encodeToString(String.serializer().nullable, value as String?)
        }
      }.onSuccess {
        // Resolves with the value chosen by the when, or with null when the manager returned Unit.
        promise.resolve(it)
      }.onFailure {
        promise.reject(null, it.allMessages(), it, Arguments.makeNativeMap(it.getJSExtraData()))
      }
    }
  }

  @ReactMethod
  @Suppress("unused")
  fun getStreakInfo(promise: Promise) {
    coroutineScope.launch {
      runCatching {
        val value: Any? = wrappedModule.getStreakInfo()
        // Primitive values pass through as they are; anything else is sent as JSON
        when (value) {
          is Unit -> null
          // Same mapping as the getter above, but the fallback encodes with the non-null String
          // serializer.
          null, is String, is Boolean, is Number -> value
          else -> reactNativeValueJson.encodeToString(String.serializer(), value as String)
        }
      }.onSuccess {
        promise.resolve(it)
      }.onFailure {
        promise.reject(null, it.allMessages(), it, Arguments.makeNativeMap(it.getJSExtraData()))
      }
    }
  }
  /**
   * Ends the flow subscription with the given id.
   */
  @ReactMethod
  public fun unsubscribeFromToolkitUseFlow(subscriptionId: String) {
    // Runs on the bridge thread without a promise, so JS gets no confirmation and no error if the
    // id matches no active subscription.
    unsubscribeFromFlow(subscriptionId)
  }
}
