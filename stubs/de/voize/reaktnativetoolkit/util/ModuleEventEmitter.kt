// Stand-in for reakt-native-toolkit: a module's event emitter. JS adds and removes listeners by
// count, and while any listen, each event goes to the JS side of the React context. The app's
// shared code takes it as its SharedEventEmitter, so native listeners may subscribe by name too.
package de.voize.reaktnativetoolkit.util

import ai.zenvovo.shared.app.SharedEventEmitter
import com.facebook.react.bridge.ReactApplicationContext
import kotlinx.coroutines.flow.MutableStateFlow

class ModuleEventEmitter(
    private val reactContext: ReactApplicationContext,
    private val supportedEvents: List<String>,
) : EventEmitter, SharedEventEmitter {
    private var listenerCount = 0
    private val nativeListeners = mutableMapOf<String, MutableList<(String) -> Unit>>()
    override val hasListeners = MutableStateFlow(false)

    fun addListener(eventName: String) {
        require(eventName in supportedEvents) { "Unsupported event: $eventName" }
        listenerCount++
        hasListeners.value = true
    }

    fun removeListeners(count: Int) {
        listenerCount = maxOf(0, listenerCount - count)
        hasListeners.value = listenerCount > 0
    }

    override fun addListener(eventName: String, listener: (String) -> Unit) {
        nativeListeners.getOrPut(eventName) { mutableListOf() }.add(listener)
    }

    override fun removeListener(eventName: String) {
        nativeListeners.remove(eventName)
    }

    override fun sendEvent(eventName: String) = sendEvent(eventName, null)

    override fun sendEvent(eventName: String, params: Any?) {
        nativeListeners[eventName]?.toList()?.forEach { it("$params") }
        if (hasListeners.value) reactContext.emitDeviceEvent(eventName, params)
    }
}
