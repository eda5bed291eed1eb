/*
 * Locates a point by surah, ayah and optional word number, all held as Double. equals and hashCode
 * cover the three fields in the same order, and the private static fromCpp factory builds an
 * instance directly.
 */
package com.jalderix.nitro.zenvovo

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

data class Position(
  val surahNumber: Double,
  val ayahNumber: Double,
  val wordNumber: Double?
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is Position) return false
    // deepEquals treats two nulls as equal and null against a number as unequal. A position
    // without a word number therefore never equals one that has one, even when surah and ayah
    // match.
    return Objects.deepEquals(surahNumber, other.surahNumber)
      && Objects.deepEquals(ayahNumber, other.ayahNumber)
      && Objects.deepEquals(wordNumber, other.wordNumber)
  }

  override fun hashCode(): Int {
    return arrayOf<Any?>(surahNumber, ayahNumber, wordNumber).contentDeepHashCode()
  }

  companion object {
    @JvmStatic
    @Keep
    @DoNotStrip
    private fun fromCpp(surahNumber: Double, ayahNumber: Double, wordNumber: Double?): Position {
      return Position(surahNumber,ayahNumber,wordNumber)
    }
  }
}
