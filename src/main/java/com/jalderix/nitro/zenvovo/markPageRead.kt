/*
 * Marks a page read after truncating pageNumber and duration from Double to Int.
 */
package com.jalderix.nitro.zenvovo

import ai.zenvovo.shared.app.App

public suspend fun markPageRead(
  pageNumber: Double,
  duration: Double
) {
    App.sessionUpdateManager.markPageRead(
        pageNumber.toInt(), 
        duration.toInt()
    )
}
