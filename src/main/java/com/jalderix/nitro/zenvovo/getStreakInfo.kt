/*
 * Returns the streak info string from App.sessionUpdateManager, suspending until it is ready.
 */
package com.jalderix.nitro.zenvovo

import ai.zenvovo.shared.app.App

public suspend fun getStreakInfo(): String {
    return App.sessionUpdateManager.getStreakInfo()
}
