/*
 * Supplies the React Native wird generator module. getModule builds a WirdGeneratorAndroid from
 * the given React context and the stored DBManager, passing the scope given to getModule as both
 * scope arguments.
 */
package ai.zenvovo.shared.wird

import ai.zenvovo.shared.DBManager
import com.facebook.react.bridge.ReactApplicationContext
import de.voize.reaktnativetoolkit.util.ReactNativeModuleProvider
import kotlinx.coroutines.CoroutineScope

public class WirdGeneratorProvider(
  private val lifecycleScope: CoroutineScope,
  private val dbManager: DBManager,
) : ReactNativeModuleProvider {
  override fun getModule(reactApplicationContext: ReactApplicationContext, lifecycleScope: CoroutineScope): WirdGeneratorAndroid {
    return WirdGeneratorAndroid(
      reactApplicationContext, lifecycleScope, lifecycleScope, dbManager
    )
  }
}
