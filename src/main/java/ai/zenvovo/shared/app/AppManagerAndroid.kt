/*
 * Exposes AppManager's database and layout operations to JavaScript as a React Native module, and
 * forwards listener bookkeeping to the event emitter from the base class. Each promise method
 * launches on coroutineScope, so the JS call returns at once and its promise settles later.
 * Inside, the wrapped call runs in runCatching. Success resolves the promise, and any exception
 * rejects it with a null code, the message from allMessages and the exception's JS extra data.
 */
package ai.zenvovo.shared.app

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

/**
 * The five event names passed to the base class are the constants from AppManager.kt. Renaming one
 * there renames it here too.
 */
class AppManagerAndroid(reactContext: ReactApplicationContext, private val coroutineScope:CoroutineScope, lifecycleScope: CoroutineScope, dbManager: DBManager) : ReactNativeModuleBase(reactContext, listOf(DEBUG_MSG, SESSIONS_UPDATED, MISTAKES_UPDATED, SPOT_TESTS_UPDATED, WIRDS_UPDATED)) {
    /**
     * Built once per module instance from the App managers as they are at construction, sharing
     * the base class's eventEmitter so AppManager's events reach JS.
     */
    internal val wrappedModule = AppManager(
        eventEmitter = eventEmitter, lifecycleScope = lifecycleScope, dbManager = dbManager,
        sessionManager = App.sessionManager, spotTestManager = App.spotTestManager,
        wirdGenerator = App.wirdGenerator, srsManager = App.srsManager
    )
    /**
     * JavaScript finds this module under "AppManager", not under the class name.
     */
    override fun getName() = "AppManager"
    /**
     * React Native's NativeEventEmitter calls addListener and removeListeners on the native
     * module, so both must exist even when they only pass the call on.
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

    fun
    initDB(
    dbName: String
    , 
        isWalEnabled: Boolean
    ,
        promise: Promise
        )
    {
        // Several calls may run concurrently on this scope, so a JS caller that needs initDB
        // finished first must await its promise.
        coroutineScope.launch {
            kotlin.runCatching {
                wrappedModule.initDB(
                dbName, 
            isWalEnabled
                    )
            }.onSuccess {
                
                // initDB yields nothing for JS, so the promise resolves with null.
                promise.resolve(null);
            }
                .onFailure { e ->
                promise.reject(null, e.allMessages(), e, Arguments.makeNativeMap(e.getJSExtraData()))
            }
        }
    }
@ReactMethod

    fun
    closeDB(
        promise: Promise
        )
    {
        coroutineScope.launch {
            kotlin.runCatching {
                wrappedModule.closeDB(
                    )
            }.onSuccess {
                
                // Resolving null only signals that closeDB finished without throwing.
                promise.resolve(null);
            }
                .onFailure { e ->
                promise.reject(null, e.allMessages(), e, Arguments.makeNativeMap(e.getJSExtraData()))
            }
        }
    }
@ReactMethod

    fun
    setMushafLayout(
        mushafLayout: String
    ,
        promise: Promise
        )
    {
        coroutineScope.launch {
            kotlin.runCatching {
                wrappedModule.setMushafLayout(
                mushafLayout
                    )
            }.onSuccess {
                
                // Failures from setMushafLayout reach JS through the same onFailure rejection as
                // the other methods.
                promise.resolve(null);
            }
                .onFailure { e ->
                promise.reject(null, e.allMessages(), e, Arguments.makeNativeMap(e.getJSExtraData()))
            }
        }
    }
@ReactMethod

    fun
    maxSkiaCanvasHeight(
        promise: Promise
        )
    {
        coroutineScope.launch {
            kotlin.runCatching {
                // The result is widened to Any? so one when block can sort it by runtime type. An
                // Int is a Number, so a height of 4096 resolves in JS as 4096, not as JSON text.
                val result: Any? = wrappedModule.maxSkiaCanvasHeight(
                    )
                // Primitives go to JS as they are, other values as JSON
                when (result) {
                    is Unit -> null
                    is String, is Boolean, is Number -> result
                    else -> reactNativeValueJson.encodeToString(Int.serializer(), result as Int)
                }
            }.onSuccess {
                
                promise.resolve(it);
            }
                .onFailure { e ->
                promise.reject(null, e.allMessages(), e, Arguments.makeNativeMap(e.getJSExtraData()))
            }
        }
    }
    /**
     * Lets JS end a toolkit flow subscription by its id.
     */
    @ReactMethod
  fun unsubscribeFromToolkitUseFlow(subscriptionId: String) = unsubscribeFromFlow(subscriptionId);
}
