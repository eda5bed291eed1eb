// Stand-in for React Native's bridge: the map that crosses to JS, here a plain map.
package com.facebook.react.bridge

class WritableMap(values: Map<String, Any?> = emptyMap()) : HashMap<String, Any?>(values)
