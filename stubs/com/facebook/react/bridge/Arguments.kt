// Stand-in for React Native's bridge: builds the maps handed to JS.
package com.facebook.react.bridge

object Arguments {
    @JvmStatic
    fun createMap(): WritableMap = WritableMap()

    @JvmStatic
    fun makeNativeMap(values: Map<String, Any?>?): WritableMap = WritableMap(values ?: emptyMap())
}
