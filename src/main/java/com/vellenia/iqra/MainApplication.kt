package com.vellenia.iqra

import android.app.Application
import android.content.pm.ApplicationInfo
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage

/**
 * Registers the app's React Native package with the host, which asks it for the native modules.
 */
class MainApplication : Application(), ReactApplication {
    override val reactNativeHost: ReactNativeHost = object : ReactNativeHost(this) {
        override fun getPackages(): List<ReactPackage> = listOf(RNPackage())

        override fun getUseDeveloperSupport(): Boolean =
            (this@MainApplication.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
    }
}
