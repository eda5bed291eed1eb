/*
 * Factory that builds the Android calculator module. It passes the React context and the lifecycle
 * scope straight through, so add runs on that scope.
 */
package ai.zenvovo.shared

import com.facebook.react.bridge.ReactApplicationContext
import de.voize.reaktnativetoolkit.util.ReactNativeModuleProvider
import kotlinx.coroutines.CoroutineScope

class CalculatorRNModuleProvider : ReactNativeModuleProvider {
  override fun getModule(reactApplicationContext: ReactApplicationContext, lifecycleScope: CoroutineScope) =
    CalculatorRNModuleAndroid(reactApplicationContext, lifecycleScope)
}
