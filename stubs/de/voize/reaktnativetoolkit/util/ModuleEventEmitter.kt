// Stand-in for reakt-native-toolkit: a module's event emitter. JS adds and removes listeners by
// count, and while any listen, each event goes to the JS side of the React context.
package de.voize.reaktnativetoolkit.util

import com.facebook.react.bridge.ReactApplicationContext
import kotlinx.coroutines.flow.MutableStateFlow

class ModuleEventEmitter(
    private val reactContext: ReactApplicationContext,
    private val supportedEvents: List<String>,
) : EventEmitter {
    private var listenerCount = 0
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

    override fun sendEvent(eventName: String) = sendEvent(eventName, null)

    override fun sendEvent(eventName: String, params: Any?) {
        if (hasListeners.value) reactContext.emitDeviceEvent(eventName, params)
    }
}
