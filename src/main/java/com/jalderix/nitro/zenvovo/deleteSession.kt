/*
 * Suspends while App.sessionUpdateManager deletes the session with the given sessionId.
 */
package com.jalderix.nitro.zenvovo

import ai.zenvovo.shared.app.App

public suspend fun deleteSession(
  sessionId: String
) {

    App.sessionUpdateManager.deleteSession(sessionId)
    
}
