/*
 * Exposes the calculator to React Native under the module name "Calculator". JavaScript calls
 * arrive through the @ReactMethod functions. add runs the plain module's sum on the injected
 * coroutine scope and settles the JavaScript promise through launchJson. The listener and
 * unsubscribe methods only forward to the toolkit's base class.
 */
package ai.zenvovo.shared

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import de.voize.reaktnativetoolkit.util.ReactNativeModuleBase
import de.voize.reaktnativetoolkit.util.launchJson
import de.voize.reaktnativetoolkit.util.unsubscribeFromFlow
import kotlinx.coroutines.CoroutineScope

class CalculatorRNModuleAndroid(
  reactContext: ReactApplicationContext,
  private val coroutineScope: CoroutineScope
) : ReactNativeModuleBase(reactContext, listOf()) {

  internal val wrappedModule = CalculatorRNModule()

  /**
   * JavaScript looks the module up by this name, so renaming it breaks existing callers.
   */
  override fun getName() = "Calculator"

  /**
   * React Native's NativeEventEmitter calls addListener and removeListeners from JavaScript, so
   * both must exist even though they only forward.
   */
  @ReactMethod
  fun addListener(eventName: String) {
    eventEmitter.addListener(eventName)
  }

  @ReactMethod
  fun removeListeners(count: Int) {
    eventEmitter.removeListeners(count)
  }

  @ReactMethod
  fun add(a: Int, b: Int, promise: Promise) {
    // The work runs on the scope handed in by the provider, so it is tied to that scope's lifetime
    // rather than to the bridge thread.
    coroutineScope.launchJson(promise) { wrappedModule.add(a, b) }
  }
  @ReactMethod
  fun unsubscribeFromToolkitUseFlow(subscriptionId: String) {
    unsubscribeFromFlow(subscriptionId)
  }
}
