/*
 * Builds the Android stats module for the React Native toolkit. The scope passed to getModule is
 * used as both the module's coroutine scope and its lifecycle scope.
 */
package ai.zenvovo.shared.stats

import ai.zenvovo.shared.DBManager

import com.facebook.react.bridge.ReactApplicationContext

import de.voize.reaktnativetoolkit.util.ReactNativeModuleProvider

import kotlinx.coroutines.CoroutineScope

class StatsManagerProvider(
  private val lifecycleScope: CoroutineScope,
  private val dbManager: DBManager,
) : ReactNativeModuleProvider {
  override fun getModule(
    reactApplicationContext: ReactApplicationContext,
    lifecycleScope: CoroutineScope,
  ) = StatsManagerAndroid(
    reactApplicationContext,
    lifecycleScope,
    lifecycleScope,
    dbManager
  )
}
