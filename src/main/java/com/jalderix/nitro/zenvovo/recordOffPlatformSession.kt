/*
 * Records a session done off the platform by forwarding its ayah range, date string, duration and
 * memorization flag to App.sessionUpdateManager.
 */
package com.jalderix.nitro.zenvovo

import ai.zenvovo.shared.app.App

public suspend fun recordOffPlatformSession(
  startSurahNumber: Double,
  startAyahNumber: Double,
  endSurahNumber: Double,
  endAyahNumber: Double,
  dateStr: String,
  duration: Double,
  isMemorization: Boolean
) {
    // toInt truncates toward zero, so a duration of 12.7 arrives as 12; dateStr and isMemorization
    // pass through unchanged.
    App.sessionUpdateManager.recordOffPlatformSession(
        startSurahNumber.toInt(), 
        startAyahNumber.toInt(), 
        endSurahNumber.toInt(), 
        endAyahNumber.toInt(), 
        dateStr, 
        duration.toInt(), 
        isMemorization
    )
}
