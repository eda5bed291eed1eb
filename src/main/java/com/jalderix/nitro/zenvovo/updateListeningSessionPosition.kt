/*
 * Moves the listening session's position to a surah and ayah, truncating both Doubles to Int
 * before forwarding them.
 */
package com.jalderix.nitro.zenvovo

import ai.zenvovo.shared.app.App

public suspend fun updateListeningSessionPosition(
  surahNumber: Double,
  ayahNumber: Double
) {
    App.sessionUpdateManager.updateListeningSessionPosition(
        surahNumber.toInt(), 
        ayahNumber.toInt()
    )
}
