// Stand-in for reakt-native-toolkit: makes a native module for a React context.
package de.voize.reaktnativetoolkit.util

import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import kotlinx.coroutines.CoroutineScope

interface ReactNativeModuleProvider {
    fun getModule(reactApplicationContext: ReactApplicationContext, lifecycleScope: CoroutineScope): NativeModule
}

fun List<ReactNativeModuleProvider>.getModules(
    reactApplicationContext: ReactApplicationContext,
    lifecycleScope: CoroutineScope,
): List<NativeModule> = map { it.getModule(reactApplicationContext, lifecycleScope) }
