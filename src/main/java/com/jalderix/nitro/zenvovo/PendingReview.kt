/*
 * Pairs a ReviewGrade with an SrsCard. equals and hashCode compare both fields in the same order,
 * and the private static fromCpp factory passes its two arguments unchanged to the constructor.
 */
package com.jalderix.nitro.zenvovo

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

data class PendingReview(
  val grade: ReviewGrade,
  val card: SrsCard
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is PendingReview) return false
    return Objects.deepEquals(grade, other.grade) && Objects.deepEquals(card, other.card)
  }

  override fun hashCode(): Int {
    return arrayOf<Any?>(grade, card).contentDeepHashCode()
  }

  companion object {
    @JvmStatic
    @Keep
    @DoNotStrip
    private fun fromCpp(grade: ReviewGrade, card: SrsCard): PendingReview {
      return PendingReview(grade,card)
    }
  }
}
