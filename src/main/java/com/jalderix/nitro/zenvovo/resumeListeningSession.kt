/*
 * Asks App.sessionUpdateManager to resume the listening session, suspending until it returns.
 */
package com.jalderix.nitro.zenvovo

import ai.zenvovo.shared.app.App

public suspend fun resumeListeningSession() {
    App.sessionUpdateManager.resumeListeningSession()
}
