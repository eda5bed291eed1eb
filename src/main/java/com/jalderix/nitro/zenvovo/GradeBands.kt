package com.jalderix.nitro.zenvovo

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the raw `GradeBands` C++ struct.
 *
 * Kotlin (backed by): `GradeBand?, GradeBand?, GradeBand?, SrsCard`
 */
data class GradeBands (
  val easy: GradeBand?,
  val good: GradeBand?,
  val hard: GradeBand?,
  val again: SrsCard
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
    private fun fromCpp(easy: GradeBand?, good: GradeBand?, hard: GradeBand?, again: SrsCard): GradeBands {
      // easy, good and hard may be null, but again is non-null in Kotlin, so C++ must always
      // supply a card.
      return GradeBands(easy, good, hard, again)
    }
  }
}
