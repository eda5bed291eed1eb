package ai.zenvovo.shared

import ai.zenvovo.shared.app.SharedEventEmitter
import kotlinx.coroutines.flow.MutableStateFlow

/** A SharedEventEmitter for tests: keeps the events sent to it. */
class TestEmitter : SharedEventEmitter {
    val events = mutableListOf<Pair<String, Any?>>()
    override val hasListeners = MutableStateFlow(false)
    override fun sendEvent(eventName: String) { events += eventName to null }
    override fun sendEvent(eventName: String, params: Any) { events += eventName to params }
    override fun addListener(eventName: String, listener: (String) -> Unit) {}
    override fun removeListener(eventName: String) {}
}
