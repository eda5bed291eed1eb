// Stand-in for React Native's bridge (the JS host, whose runtime needs native libraries that don't
// load on this JVM): a native module is looked up by its name.
package com.facebook.react.bridge

interface NativeModule {
    fun getName(): String
}
