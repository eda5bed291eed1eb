/*
 * Supplies the React Native host with native modules built from a shared provider list, and with
 * no view managers. One coroutine scope on the default dispatcher is made per package instance,
 * and the same scope is passed both to the providers and to module creation.
 */
package com.vellenia.iqra

import ai.zenvovo.shared.DriverFactory
import ai.zenvovo.shared.getNativeModuleProviders
import ai.zenvovo.shared.mic.RecorderFactory

import android.view.View

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager

import de.voize.reaktnativetoolkit.util.getModules

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class RNPackage : ReactPackage {
  private val coroutineScope = CoroutineScope(Dispatchers.Default)

  /**
   * Each call builds new driver and recorder factories from the given context, then turns the
   * providers into modules for that same context.
   */
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> = getNativeModuleProviders(
    coroutineScope,
    DriverFactory(reactContext),
    RecorderFactory(reactContext)
  ).getModules(reactContext, coroutineScope)

  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<View, ReactShadowNode<*>>> =
    emptyList()
}
