package com.jalderix.nitro.zenvovo

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the raw `GradeBand` C++ struct.
 *
 * Kotlin (backed by): `Double, SrsCard`
 */
data class GradeBand (
  val maxMistakes: Double,
  val card: SrsCard
) {
  @DoNotStrip
  @Keep
  companion object {
    /**
     * Constructor called from C++
     */
    @DoNotStrip
    @Keep
    @JvmStatic
    private fun fromCpp(maxMistakes: Double, card: SrsCard): GradeBand {
      // This is private but kept, because C++ reaches it by name over JNI. Its signature must
      // match the native side.
      return GradeBand(maxMistakes, card)
    }
  }
}
