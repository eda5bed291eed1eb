/*
 * Packs two counts and two string sums into one value, so the whole set can be compared in a
 * single equals call. Native code builds it through fromCpp.
 */
package com.jalderix.nitro.zenvovo

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects
import kotlin.jvm.JvmStatic

data class MemorizationStatsDatabaseFingerprint(
  val sessionsCount: Double,
  val sessionsUpdatedAtSum: String,
  val mistakesCount: Double,
  val mistakesUpdatedAtSum: String
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is MemorizationStatsDatabaseFingerprint) return false
    // deepEquals compares the counts as boxed Doubles, so NaN equals NaN while 0.0 and -0.0
    // differ, unlike ==. The boxed array in hashCode follows the same rules, so the two stay
    // consistent.
    return Objects.deepEquals(sessionsCount, other.sessionsCount) &&
      Objects.deepEquals(sessionsUpdatedAtSum, other.sessionsUpdatedAtSum) &&
      Objects.deepEquals(mistakesCount, other.mistakesCount) &&
      Objects.deepEquals(mistakesUpdatedAtSum, other.mistakesUpdatedAtSum)
  }

  override fun hashCode(): Int {
    return arrayOf<Any?>(sessionsCount, sessionsUpdatedAtSum, mistakesCount, mistakesUpdatedAtSum).contentDeepHashCode()
  }

  /**
   * fromCpp maps its arguments by position, so the native caller must pass them in constructor
   * order.
   */
  internal companion object {
    // Called from C++ to construct the struct
    @JvmStatic
    @DoNotStrip
    @Keep
    @Suppress("unused")
    private fun fromCpp(sessionsCount: Double, sessionsUpdatedAtSum: String, mistakesCount: Double, mistakesUpdatedAtSum: String): MemorizationStatsDatabaseFingerprint {
      return MemorizationStatsDatabaseFingerprint(sessionsCount, sessionsUpdatedAtSum, mistakesCount, mistakesUpdatedAtSum)
    }
  }

}
