// Stand-in for React Native's bridge: host (activity) lifecycle callbacks.
package com.facebook.react.bridge

interface LifecycleEventListener {
    fun onHostResume()

    fun onHostPause()

    fun onHostDestroy()
}
