/*
 * Implements the RevisionManager contract by running App.revisionManager.getBalancedRevisionResult
 * inside Promise.async and converting the day and count arguments from Double to Int.
 */
package com.jalderix.nitro.zenvovo

import ai.zenvovo.shared.app.App
import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import com.jalderix.nitro.core.Promise

/**
 * A Kotlin class implementing the RevisionManager HybridObject.
 */
@Keep
@DoNotStrip
class HybridRevisionManager : HybridRevisionManagerSpec() {
  /**
   * toInt() truncates toward zero, so a reviewWindowDays of 7.9 becomes 7. baseCycleDays and
   * requiredConsecutiveSuccesses are converted the same way, while the three thresholds pass
   * through as Double.
   */
  override fun getBalancedRevisionResult(
    reviewWindowDays: Double,
    baseCycleDays: Double,
    advanceThreshold: Double,
    stayThreshold: Double,
    againThreshold: Double,
    requiredConsecutiveSuccesses: Double
  ): Promise<String> = Promise.async { App.revisionManager.getBalancedRevisionResult(reviewWindowDays.toInt(), baseCycleDays.toInt(), advanceThreshold, stayThreshold, againThreshold, requiredConsecutiveSuccesses.toInt()) }
}
