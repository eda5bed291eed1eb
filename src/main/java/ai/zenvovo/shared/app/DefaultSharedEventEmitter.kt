/*
 * Keeps a list of listeners for each event name and calls them synchronously on the sending
 * thread. hasListeners reports whether any list is non-empty. The backing map is a plain mutable
 * map with no locking.
 */
package ai.zenvovo.shared.app

import kotlinx.coroutines.flow.MutableStateFlow

object DefaultSharedEventEmitter : SharedEventEmitter {

    override val hasListeners = MutableStateFlow(false)

    private val listeners = mutableMapOf<String, MutableList<(String) -> Unit>>()

    private fun updateHasListeners() {
        hasListeners.value = listeners.values.any { it.isNotEmpty() }
    }

    override fun sendEvent(eventName: String) {
        listeners[eventName]?.forEach { listener ->
            listener(eventName)
        }
    }

    override fun sendEvent(eventName: String, params: Any?) {
        // Params are rendered with a string template, so a null params value arrives as the text
        // "null".
        listeners[eventName]?.forEach { listener ->
            listener("$params")
        }
    }

    override fun addListener(eventName: String, listener: (String) -> Unit) {
        listeners.getOrPut(eventName) { mutableListOf() }.add(listener)
        updateHasListeners()
    }

    override fun removeListener(eventName: String) {
        listeners[eventName]?.clear()
        listeners.remove(eventName)
        updateHasListeners()
    }

}
