package com.jalderix.nitro.zenvovo

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import com.jalderix.nitro.core.Promise

/**
 * A Kotlin class implementing the SkanManager HybridObject.
 */
@Keep
@DoNotStrip
class HybridSkanManager : HybridSkanManagerSpec() {
  // No-op on Android.
  override fun updateConversionValue(fineValue: Double, coarseValue: String, lockWindow: Boolean): Promise<Unit> =
    Promise.async { }
}
