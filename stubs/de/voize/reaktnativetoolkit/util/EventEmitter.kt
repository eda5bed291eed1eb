// Stand-in for reakt-native-toolkit (no registry here serves it): what sends events to JS.
package de.voize.reaktnativetoolkit.util

import kotlinx.coroutines.flow.MutableStateFlow

interface EventEmitter {
    val hasListeners: MutableStateFlow<Boolean>

    fun sendEvent(eventName: String)

    fun sendEvent(eventName: String, params: Any?)
}
