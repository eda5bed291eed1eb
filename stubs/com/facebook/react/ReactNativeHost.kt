// Stand-in for React Native's host (the JS runtime can't load on this JVM): it makes the React
// context once, hands it to the Nitro core, and asks each package for its native modules, which
// JS (here: whoever plays its part) then finds by name.
package com.facebook.react

import android.app.Application
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.jalderix.nitro.NitroModules

abstract class ReactNativeHost(private val application: Application) {
    protected abstract fun getPackages(): List<ReactPackage>

    protected abstract fun getUseDeveloperSupport(): Boolean

    val reactContext: ReactApplicationContext by lazy {
        ReactApplicationContext(application).also { NitroModules.applicationContext = it }
    }

    val nativeModules: Map<String, NativeModule> by lazy {
        getPackages().flatMap { it.createNativeModules(reactContext) }.associateBy { it.getName() }
    }
}
