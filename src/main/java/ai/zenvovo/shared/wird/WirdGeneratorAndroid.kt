/*
 * Exposes a wird generator to React Native as a bridge module. Each promise-based method launches
 * a coroutine on the injected coroutineScope, calls the method of the same name on wrappedModule,
 * and settles the JS promise with the outcome. runCatching turns any thrown error into a rejection
 * that carries a null code, the throwable's combined messages and its JS extra data. Calls that
 * return a value are normalised first: Unit becomes null, and strings, booleans and numbers pass
 * through unchanged. JS subscribes to events through addListener and removeListeners, and to
 * toolkit flows through an id that it later hands to unsubscribeFromToolkitUseFlow.
 */
package ai.zenvovo.shared.wird

import de.voize.reaktnativetoolkit.util.allMessages
import de.voize.reaktnativetoolkit.util.getJSExtraData
import de.voize.reaktnativetoolkit.util.reactNativeValueJson
import de.voize.reaktnativetoolkit.util.unsubscribeFromFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.serializer

/**
 * The base class is given the event names CACHED_WIRD_ITERATION and CACHED_WIRD_ITERATIONS, which
 * are the events this module's emitter declares.
 */
@Suppress("unused", "SpellCheckingInspection")
public class WirdGeneratorAndroid(
      reactContext: com.facebook.react.bridge.ReactApplicationContext, 
      coroutineScope: kotlinx.coroutines.CoroutineScope, 
      lifecycleScope: kotlinx.coroutines.CoroutineScope, 
      dbManager: ai.zenvovo.shared.DBManager
      ) : de.voize.reaktnativetoolkit.util.ReactNativeModuleBase(
      reactContext, 
      listOf(
         "CACHED_WIRD_ITERATION",
         "CACHED_WIRD_ITERATIONS"
         )
      ) {
   /**
    * React Native registers the module under this name, so JS code looks it up as WirdGenerator;
    * renaming it breaks those lookups.
    */
   override fun getName(): String = "WirdGenerator"
   /**
    * Keeping the constructor parameter as a property lets every bridge method launch on it;
    * without this the parameter would be usable only during construction.
    */
   private val coroutineScope = coroutineScope

   /**
    * App's WirdGenerator, whose database scope initDB sets, so that its worker and asynchronous
    * caching run. The bridge calls below use coroutineScope.
    */
   internal val wrappedModule = ai.zenvovo.shared.app.App.wirdGenerator
   /**
    * React Native's NativeEventEmitter calls addListener when JS subscribes and removeListeners
    * with a count when it unsubscribes; both only forward to the base class's emitter.
    */
   @com.facebook.react.bridge.ReactMethod
   public fun addListener(eventName: String): Unit = this.getEventEmitter().addListener(eventName)

   @com.facebook.react.bridge.ReactMethod
   public fun removeListeners(count: Int): Unit = this.getEventEmitter().removeListeners(count)

   @com.facebook.react.bridge.ReactMethod
   public fun startProcessing(
      debouncePeriodMs: Int,
      cutoffPeriodMs: Int,
      emitDelayMs: Int,
      promise: com.facebook.react.bridge.Promise
      ) {
      // launch returns at once, so the bridge thread is not held while the wrapped call runs, and
      // the promise is settled later from inside the coroutine.
      coroutineScope.launch {
         val result = runCatching { 
                  wrappedModule.startProcessing(debouncePeriodMs, cutoffPeriodMs, emitDelayMs)
                  // The wrapped call's return value is discarded, so success always resolves the
                  // promise with JS null.
                  null
               }
         result.onSuccess { promise.resolve(it) }
         result.onFailure {
            // Failures reject with no error code; the message joins the messages of the throwable
            // chain, and userInfo is a native map built from the throwable's JS extra data.
            promise.reject(
               /* code = */ null,
               /* message = */ it.allMessages(),
               /* throwable = */ it,
               /* userInfo = */ com.facebook.react.bridge.Arguments.makeNativeMap(it.getJSExtraData())
               )
         }
      }
   }

   @com.facebook.react.bridge.ReactMethod
   public fun stopProcessing(async: Boolean, promise: com.facebook.react.bridge.Promise) {
      coroutineScope.launch {
            val result = runCatching { 
                     // The async flag reaches the wrapped stopProcessing unchanged, and the
                     // promise settles only once that call returns or throws.
                     wrappedModule.stopProcessing(async)
                     null
                  }
            result.onSuccess { promise.resolve(it) }
            result.onFailure {
               promise.reject(
                  /* code = */ null,
                  /* message = */ it.allMessages(),
                  /* throwable = */ it,
                  /* userInfo = */ com.facebook.react.bridge.Arguments.makeNativeMap(it.getJSExtraData())
                  )
            }
         }
   }

   @com.facebook.react.bridge.ReactMethod
   public fun generateWirdSessions(
      wirdJson: String,
      iterationJson: String,
      promise: com.facebook.react.bridge.Promise
      ) {
      coroutineScope.launch {
         val result = runCatching { 
                  // Normalises the result before resolving: Unit or null resolves as null because
                  // the null-safe let is skipped, and a String such as "[...]" is handed to JS as
                  // that same string.
                  wrappedModule.generateWirdSessions(wirdJson, iterationJson).let { result ->
                     (result as Any?)
                        .let { if (it == Unit) null else it }
                        ?.let {
                           when (it) {
                              is String, is Boolean, is Number -> it
                              else -> reactNativeValueJson.encodeToString(String.serializer(), it as String)
                           }
                        }
                  }
               }
         // On success, the promise receives the normalised value from above rather than the raw
         // result.
         result.onSuccess { promise.resolve(it) }
         result.onFailure {
            promise.reject(
               /* code = */ null,
               /* message = */ it.allMessages(),
               /* throwable = */ it,
               /* userInfo = */ com.facebook.react.bridge.Arguments.makeNativeMap(it.getJSExtraData())
               )
         }
      }
   }

   @com.facebook.react.bridge.ReactMethod
   public
   /**
    * The promise resolves with null as soon as the wrapped call returns, whatever that call hands
    * back; this differs from cacheAllCurrentWirdIterations, which returns its result.
    */
   fun cacheAllCurrentWirdIterationsAsync(includeArchived: Boolean, promise: com.facebook.react.bridge.Promise) {
      coroutineScope.launch {
            val result = runCatching { 
                     wrappedModule.cacheAllCurrentWirdIterationsAsync(includeArchived)
                     null
                  }
            result.onSuccess { promise.resolve(it) }
            result.onFailure {
               promise.reject(
                  /* code = */ null,
                  /* message = */ it.allMessages(),
                  /* throwable = */ it,
                  /* userInfo = */ com.facebook.react.bridge.Arguments.makeNativeMap(it.getJSExtraData())
                  )
            }
         }
   }

   @com.facebook.react.bridge.ReactMethod
   public
   fun cacheAllCurrentWirdIterations(includeArchived: Boolean, promise: com.facebook.react.bridge.Promise) {
      coroutineScope.launch {
            val result = runCatching { 
                     // Uses the same Unit-to-null and primitive pass-through normalisation as
                     // generateWirdSessions, so JS receives the wrapped result rather than null.
                     wrappedModule.cacheAllCurrentWirdIterations(includeArchived).let { result ->
                        (result as Any?)
                           .let { if (it == Unit) null else it }
                           ?.let {
                              when (it) {
                                 is String, is Boolean, is Number -> it
                                 else -> reactNativeValueJson.encodeToString(String.serializer(), it as String)
                              }
                           }
                     }
                  }
            result.onSuccess { promise.resolve(it) }
            result.onFailure {
               promise.reject(
                  /* code = */ null,
                  /* message = */ it.allMessages(),
                  /* throwable = */ it,
                  /* userInfo = */ com.facebook.react.bridge.Arguments.makeNativeMap(it.getJSExtraData())
                  )
            }
         }
   }

   @com.facebook.react.bridge.ReactMethod
   public fun cacheWirdIteration(
      wirdId: String,
      iterationId: String,
      promise: com.facebook.react.bridge.Promise
      ) {
      coroutineScope.launch {
         val result = runCatching { 
                  // Both ids are passed on as given; the caller learns only success or failure,
                  // never a cached value.
                  wrappedModule.cacheWirdIteration(wirdId, iterationId)
                  null
               }
         result.onSuccess { promise.resolve(it) }
         result.onFailure {
            promise.reject(
               /* code = */ null,
               /* message = */ it.allMessages(),
               /* throwable = */ it,
               /* userInfo = */ com.facebook.react.bridge.Arguments.makeNativeMap(it.getJSExtraData())
               )
         }
      }
   }

   @com.facebook.react.bridge.ReactMethod
   public
   fun cacheWirdIterationAsync(
      wirdId: String,
      iterationId: String,
      promise: com.facebook.react.bridge.Promise
      ) {
      coroutineScope.launch {
         val result = runCatching { 
                  // As in cacheWirdIteration, success resolves null, so JS cannot tell from the
                  // promise alone what the async variant has done.
                  wrappedModule.cacheWirdIterationAsync(wirdId, iterationId)
                  null
               }
         result.onSuccess { promise.resolve(it) }
         result.onFailure {
            promise.reject(
               /* code = */ null,
               /* message = */ it.allMessages(),
               /* throwable = */ it,
               /* userInfo = */ com.facebook.react.bridge.Arguments.makeNativeMap(it.getJSExtraData())
               )
         }
      }
   }

   @com.facebook.react.bridge.ReactMethod
   public fun getValidCachedWirdIteration(
      wirdJson: String,
      iterationJson: String,
      promise: com.facebook.react.bridge.Promise
      ) {
      coroutineScope.launch {
         val result = runCatching { 
                  // Both arguments are JSON strings passed through untouched; a null returned by
                  // the wrapped call resolves the promise as null.
                  wrappedModule.getValidCachedWirdIteration(wirdJson, iterationJson).let {
                     result ->
                     (result as Any?)
                        .let { if (it == Unit) null else it }
                        ?.let {
                           when (it) {
                              is String, is Boolean, is Number -> it
                              else -> reactNativeValueJson.encodeToString(String.serializer(), it as String)
                           }
                        }
                  }
               }
         result.onSuccess { promise.resolve(it) }
         result.onFailure {
            promise.reject(
               /* code = */ null,
               /* message = */ it.allMessages(),
               /* throwable = */ it,
               /* userInfo = */ com.facebook.react.bridge.Arguments.makeNativeMap(it.getJSExtraData())
               )
         }
      }
   }

   @com.facebook.react.bridge.ReactMethod
   public fun getCachedWirdSessions(iterationId: String, promise: com.facebook.react.bridge.Promise) {
      coroutineScope.launch {
         val result = runCatching { 
                  // The cached sessions for the iteration are normalised the same way, so a String
                  // result reaches JS unchanged and a null result resolves as null.
                  wrappedModule.getCachedWirdSessions(iterationId).let { result ->
                     (result as Any?)
                        .let { if (it == Unit) null else it }
                        ?.let {
                           when (it) {
                              is String, is Boolean, is Number -> it
                              else -> reactNativeValueJson.encodeToString(String.serializer(), it as String)
                           }
                        }
                  }
               }
         result.onSuccess { promise.resolve(it) }
         result.onFailure {
            promise.reject(
               /* code = */ null,
               /* message = */ it.allMessages(),
               /* throwable = */ it,
               /* userInfo = */ com.facebook.react.bridge.Arguments.makeNativeMap(it.getJSExtraData())
               )
         }
      }
   }

   @com.facebook.react.bridge.ReactMethod
   public
   /**
    * Runs synchronously with no promise: it hands the subscription id to the toolkit's
    * unsubscribeFromFlow, which ends the flow collection registered under that id.
    */
   fun unsubscribeFromToolkitUseFlow(subscriptionId: String): Unit = unsubscribeFromFlow(subscriptionId)
}
