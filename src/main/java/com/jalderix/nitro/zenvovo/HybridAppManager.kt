/*
 * Implements the AppManager spec by forwarding each call to App.appManager or to App. The
 * database, layout and canvas calls run inside Promise.async and return a promise, while listener
 * registration and removal run directly on the calling thread.
 */
package com.jalderix.nitro.zenvovo

import ai.zenvovo.shared.app.App
import androidx.annotation.Keep
import com.jalderix.nitro.core.Promise

@Keep
class HybridAppManager : HybridAppManagerSpec() {

    override fun initDB(dbName: String, isWalEnabled: Boolean): Promise<Unit> {
        return Promise.async {
            App.appManager.initDB(dbName, isWalEnabled)
        }
    }

    override fun closeDB(): Promise<Unit> {
        return Promise.async {
            App.appManager.closeDB()
        }
    }

    override fun setMushafLayout(mushafLayout: String): Promise<Unit> {
        return Promise.async {
            App.appManager.setMushafLayout(mushafLayout)
        }
    }

    override fun maxSkiaCanvasHeight(): Promise<Double> {
        return Promise.async {
            App.appManager.maxSkiaCanvasHeight().toDouble()
        }
    }

    override fun addEventListener(key: String, listener: (String) -> Unit) {
        // Listeners are stored by key, and removeEventListener takes that same key.
        App.addEventListener(key, listener)
    }

    override fun removeEventListener(key: String) {
        App.removeEventListener(key)
    }
}
