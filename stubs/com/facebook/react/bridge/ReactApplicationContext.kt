// Stand-in for React Native's bridge: the app context that native modules get, with the host's
// lifecycle listeners, the activity in front, and the JS side's device-event listeners.
package com.facebook.react.bridge

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

open class ReactApplicationContext(base: Context) : ContextWrapper(base) {
    private val lifecycleListeners = LinkedHashSet<LifecycleEventListener>()

    var currentActivity: Activity? = null

    fun addLifecycleEventListener(listener: LifecycleEventListener) {
        lifecycleListeners.add(listener)
    }

    fun removeLifecycleEventListener(listener: LifecycleEventListener) {
        lifecycleListeners.remove(listener)
    }

    /** The host calls these as its activity comes to the front, leaves it, and is destroyed. */
    fun onHostResume(activity: Activity?) {
        currentActivity = activity
        lifecycleListeners.toList().forEach { it.onHostResume() }
    }

    fun onHostPause() {
        lifecycleListeners.toList().forEach { it.onHostPause() }
    }

    fun onHostDestroy() {
        lifecycleListeners.toList().forEach { it.onHostDestroy() }
        currentActivity = null
    }

    /** The JS side: what it listens to device events with. */
    val jsEventListeners = mutableListOf<(eventName: String, params: Any?) -> Unit>()

    fun emitDeviceEvent(eventName: String, params: Any?) {
        jsEventListeners.toList().forEach { it(eventName, params) }
    }
}
