/*
 * Forwards a session ID and its mistake JSON string unchanged to App.sessionUpdateManager.
 */
package com.jalderix.nitro.zenvovo

import ai.zenvovo.shared.app.App

public suspend fun updateSessionMistake(
  sessionId: String,
  mistakeJson: String
) {
    App.sessionUpdateManager.updateSessionMistake(sessionId, mistakeJson)
}
