/*
 * Dispatches events in-process to Kotlin callbacks keyed by event name.
 */
package ai.zenvovo.shared.app

import de.voize.reaktnativetoolkit.util.EventEmitter

import kotlinx.coroutines.flow.MutableStateFlow

internal object DefaultEventEmitter: EventEmitter {
    /**
     * Nothing in this object sets it true.
     */
    override val hasListeners = MutableStateFlow(false)
    val listeners: MutableMap<String, MutableList<(String) -> Unit>> = mutableMapOf()
    override fun sendEvent(eventName: String) {
        listeners[eventName]?.forEach {
            it(eventName)
        }
    }

    /**
     * Listeners get the params' string form, or "null" when params is null, while sendEvent
     * without params passes the event name itself.
     */
    override fun sendEvent(eventName: String, params: Any?) {
        listeners[eventName]?.forEach {
            it("$params")
        }
    }

    /**
     * Adding the same listener twice makes it fire twice.
     */
    fun addListener(eventName: String, listener: (String) -> Unit) {
        if(listeners[eventName] == null){
            listeners[eventName] = mutableListOf()
        }
        listeners[eventName]?.add(listener)
    }

    /**
     * Removes one occurrence and drops the key once its list is empty.
     */
    fun removeListener(eventName: String, listener: (String) -> Unit) {
        listeners[eventName]?.remove(listener)
        if(listeners[eventName]?.isEmpty() == true){
            listeners.remove(eventName)
        }
    }
}
