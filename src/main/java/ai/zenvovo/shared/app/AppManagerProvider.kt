/*
 * Builds the AppManager bridge module for the toolkit's provider mechanism. The lifecycleScope
 * parameter of getModule shadows the property, so the caller's scope serves as both coroutineScope
 * and lifecycleScope, while dbManager comes from the constructor.
 */
package ai.zenvovo.shared.app

import ai.zenvovo.shared.DBManager

import com.facebook.react.bridge.ReactApplicationContext

import de.voize.reaktnativetoolkit.util.ReactNativeModuleProvider

import kotlinx.coroutines.CoroutineScope

class AppManagerProvider(private val lifecycleScope: CoroutineScope, private val dbManager: DBManager):
    ReactNativeModuleProvider {
    override fun getModule(
        reactApplicationContext: ReactApplicationContext,
        lifecycleScope: CoroutineScope
    ): AppManagerAndroid {
        return AppManagerAndroid(reactApplicationContext, lifecycleScope, lifecycleScope, this.dbManager);
    }
}
