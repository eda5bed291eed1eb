/*
 * Starts a listening session at a surah and ayah, each truncated from Double to Int, so 3.9
 * becomes 3.
 */
package com.jalderix.nitro.zenvovo

import ai.zenvovo.shared.app.App

public suspend fun startListeningSession(
  surahNumber: Double,
  ayahNumber: Double
) {
    App.sessionUpdateManager.startListeningSession(
        surahNumber.toInt(), 
        ayahNumber.toInt()
    )
}
