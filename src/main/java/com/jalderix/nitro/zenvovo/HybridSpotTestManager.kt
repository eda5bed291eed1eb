/*
 * Bridges the generated SpotTestManager spec to the shared App.spotTestManager by wrapping each
 * delegate call in Promise.async. Sync results are converted to the generated EntitySyncResult,
 * with the counts and status widened to Double.
 */
package com.jalderix.nitro.zenvovo

import ai.zenvovo.shared.app.App
import com.jalderix.nitro.core.Promise

/**
 * SpotTestManager
 *
 * This class implements the SpotTestManager.
 *
 * @see HybridSpotTestManagerSpec
 */
class HybridSpotTestManager : HybridSpotTestManagerSpec() {
    override fun start(authToken: String, appVersion: String): Promise<Unit> {
        return Promise.async {
            App.spotTestManager.start(authToken, appVersion)
        }
    }

    override fun stop(): Promise<Unit> {
        return Promise.async {
            App.spotTestManager.stop()
        }
    }

    override fun syncSpotTests(async: Boolean): Promise<EntitySyncResult> {
        return Promise.async {
            // The conversion runs inside the async block, so the promise resolves with the
            // converted result.
            App.spotTestManager.syncSpotTests(async).toHybrid()
        }
    }

    override fun insertOrUpdateSpotTest(spotTestJson: String): Promise<Unit> {
        return Promise.async {
            App.spotTestManager.insertOrUpdateSpotTest(spotTestJson)
        }
    }

    // Converts the shared sync result into the Nitro-generated result type.
    private fun ai.zenvovo.shared.session.EntitySyncResult.toHybrid(): EntitySyncResult {
        return EntitySyncResult(
            ok = ok,
            error = error?.let {
                // A null error stays null; otherwise only status and message are carried over, and
                // a null status stays null.
                EntitySyncError(
                    status = it.status?.toDouble(),
                    message = it.message,
                )
            },
            uploadedCount = uploadedCount.toDouble(),
            downloadedCount = downloadedCount.toDouble(),
        )
    }
}
