/*
 * Creates the SrsManager React Native module on request, supplying the React context, a coroutine
 * scope and the database manager.
 */
package ai.zenvovo.shared.srs

import ai.zenvovo.shared.DBManager

import com.facebook.react.bridge.ReactApplicationContext

import de.voize.reaktnativetoolkit.util.ReactNativeModuleProvider

import kotlinx.coroutines.CoroutineScope

class SrsManagerProvider(private val lifecycleScope: CoroutineScope, private val dbManager: DBManager) : ReactNativeModuleProvider {
  override fun getModule(reactApplicationContext: ReactApplicationContext, lifecycleScope: CoroutineScope): SrsManagerAndroid {
    // The scope passed to getModule becomes both the launching scope and the lifecycle scope.
    return SrsManagerAndroid(reactApplicationContext, lifecycleScope, lifecycleScope, dbManager)
  }
}
