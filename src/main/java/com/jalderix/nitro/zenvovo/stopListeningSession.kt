/*
 * Asks App.sessionUpdateManager to stop the listening session, suspending until it returns.
 */
package com.jalderix.nitro.zenvovo

import ai.zenvovo.shared.app.App

public suspend fun stopListeningSession() {
    App.sessionUpdateManager.stopListeningSession()
}
