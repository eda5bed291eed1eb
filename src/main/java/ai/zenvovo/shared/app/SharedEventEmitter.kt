package ai.zenvovo.shared.app

import kotlinx.coroutines.flow.MutableStateFlow

/** To be implemented natively by os-specific clients to send a simple message to the app for debugging. */
interface SharedEventEmitter {
    /**
     * Mutable so implementations can publish whether any listener is currently attached.
     */
    val hasListeners: MutableStateFlow<Boolean>

    fun sendEvent(eventName: String)

    fun sendEvent(eventName: String, params: Any?)

    fun addListener(eventName: String, listener: (String) -> Unit)

    fun removeListener(eventName: String)
}
