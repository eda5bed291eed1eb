/*
 * Returns App.sessionUpdateManager's nullable string for the last updated unsynced Quran session.
 */
package com.jalderix.nitro.zenvovo

import ai.zenvovo.shared.app.App

public suspend fun getLastUpdatedUnsyncedQuranSession(): String? {
    return App.sessionUpdateManager.getLastUpdatedUnsyncedQuranSession()
}
