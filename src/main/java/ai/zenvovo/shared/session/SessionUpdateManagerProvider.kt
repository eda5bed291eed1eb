package ai.zenvovo.shared.session

import ai.zenvovo.shared.DBManager
import com.facebook.react.bridge.ReactApplicationContext
import de.voize.reaktnativetoolkit.util.ReactNativeModuleProvider
import kotlinx.coroutines.CoroutineScope

/**
 * Plugs the session update manager into the React Native bridge by building a
 * SessionUpdateManagerAndroid on request.
 */
class SessionUpdateManagerProvider(
    private val lifecycleScope: CoroutineScope,
    private val dbManager: DBManager,
) : ReactNativeModuleProvider {
    override fun getModule(
        reactApplicationContext: ReactApplicationContext,
        lifecycleScope: CoroutineScope,
    ): SessionUpdateManagerAndroid {
        // The scope passed to getModule fills both scope arguments, and the DBManager is the one
        // given to the provider.
        return SessionUpdateManagerAndroid(
            reactApplicationContext,
            lifecycleScope,
            lifecycleScope,
            dbManager,
        )
    }
}
