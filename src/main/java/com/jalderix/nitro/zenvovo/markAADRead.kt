/*
 * Converts the surah and ayah numbers from Double to Int and forwards them to
 * App.sessionUpdateManager.markAADRead.
 */
package com.jalderix.nitro.zenvovo

import ai.zenvovo.shared.app.App

public suspend fun markAADRead(
  surahNumber: Double,
  ayahNumber: Double
) {
    App.sessionUpdateManager.markAADRead(
        surahNumber.toInt(), 
        ayahNumber.toInt()
    )
}
