/*
 * Forwards a suspending request to correct session syncing to App.sessionUpdateManager.
 */
package com.jalderix.nitro.zenvovo

import ai.zenvovo.shared.app.App

public suspend fun applySessionSyncingCorrection() {
    App.sessionUpdateManager.applySessionSyncingCorrection()
}
