/*
 * Initializes the shared app component from the given driver and recorder factories, then wraps
 * its database manager in React Native module providers. Every provider except the calculator
 * receives the same lifecycle scope and the same dbManager instance, so they share one coroutine
 * lifetime and one database layer.
 */
package ai.zenvovo.shared

import ai.zenvovo.shared.app.App
import ai.zenvovo.shared.app.AppManagerProvider
import ai.zenvovo.shared.mic.RecorderFactory
import ai.zenvovo.shared.session.SessionManagerProvider
import ai.zenvovo.shared.session.SessionUpdateManagerProvider
import ai.zenvovo.shared.srs.SrsManagerProvider
import ai.zenvovo.shared.stats.StatsManagerProvider
import ai.zenvovo.shared.wird.WirdGeneratorProvider

import de.voize.reaktnativetoolkit.util.ReactNativeModuleProvider

import kotlinx.coroutines.CoroutineScope

/**
 * List of native modules for the shared module.
 */
fun getNativeModuleProviders(
    lifecycleScope: CoroutineScope,
    driverFactory: DriverFactory,
    recorderFactory: RecorderFactory,
): List<ReactNativeModuleProvider> {
    // Initialize core module in common code
    val appComponent = App.init(driverFactory, recorderFactory, lifecycleScope)
    // The recorder factory reaches only App.init; no provider receives it directly.
    val dbManager = appComponent.dbManager

    val testNativeModules = listOf(
        CalculatorRNModuleProvider(),
        WirdGeneratorProvider(lifecycleScope, dbManager),
        SessionManagerProvider(lifecycleScope, dbManager),
        SessionUpdateManagerProvider(lifecycleScope, dbManager),
        StatsManagerProvider(lifecycleScope, dbManager),
        AppManagerProvider(lifecycleScope, dbManager),
        SrsManagerProvider(lifecycleScope, dbManager),
    )
    return testNativeModules
}
