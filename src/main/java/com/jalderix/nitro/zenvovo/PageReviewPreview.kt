/*
 * Holds one page review preview as an immutable value: the attempt mode, progress, mistake and
 * ratio numbers, two ayah ID arrays, an SrsCard with its GradeBands, and two nullable fields.
 * equals and hashCode are both overridden and cover the same eleven fields in the same order, so
 * previews whose arrays hold the same numbers count as equal and hash alike. The private static
 * fromCpp factory passes its arguments unchanged to the constructor.
 */
package com.jalderix.nitro.zenvovo

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

data class PageReviewPreview(
  val attemptMode: ReviewAttemptMode,
  val baseProgress: Double,
  val baseWindowMistakes: Double,
  val dedupAyahIds: DoubleArray,
  val memorizedRatio: Double,
  val completionTarget: Double,
  val memorizedAyahIds: DoubleArray,
  val card: SrsCard,
  val bands: GradeBands,
  val pendingReview: PendingReview?,
  val freshAttemptAt: Double?
) {
  // Arrays are compared by content, not by reference.
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is PageReviewPreview) return false
    // Each Double field is boxed, so it compares with Double.equals: NaN matches NaN, but 0.0 does
    // not match -0.0. The card, bands and pendingReview fields compare with their own equals.
    return Objects.deepEquals(attemptMode, other.attemptMode)
      && Objects.deepEquals(baseProgress, other.baseProgress)
      && Objects.deepEquals(baseWindowMistakes, other.baseWindowMistakes)
      && Objects.deepEquals(dedupAyahIds, other.dedupAyahIds)
      && Objects.deepEquals(memorizedRatio, other.memorizedRatio)
      && Objects.deepEquals(completionTarget, other.completionTarget)
      && Objects.deepEquals(memorizedAyahIds, other.memorizedAyahIds)
      && Objects.deepEquals(card, other.card)
      && Objects.deepEquals(bands, other.bands)
      && Objects.deepEquals(pendingReview, other.pendingReview)
      && Objects.deepEquals(freshAttemptAt, other.freshAttemptAt)
  }

  override fun hashCode(): Int {
    // contentDeepHashCode hashes each DoubleArray by its elements, which keeps the hash consistent
    // with equals. A field added to equals must be added here as well.
    return arrayOf<Any?>(attemptMode, baseProgress, baseWindowMistakes, dedupAyahIds, memorizedRatio, completionTarget, memorizedAyahIds, card, bands, pendingReview, freshAttemptAt).contentDeepHashCode()
  }

  companion object {
    /**
     * The factory is private, so no Kotlin code outside this class can call it. The keep
     * annotations stop shrinking from removing it.
     */
    @JvmStatic
    @Keep
    @DoNotStrip
    private fun fromCpp(attemptMode: ReviewAttemptMode, baseProgress: Double, baseWindowMistakes: Double, dedupAyahIds: DoubleArray, memorizedRatio: Double, completionTarget: Double, memorizedAyahIds: DoubleArray, card: SrsCard, bands: GradeBands, pendingReview: PendingReview?, freshAttemptAt: Double?): PageReviewPreview {
      return PageReviewPreview(attemptMode,baseProgress,baseWindowMistakes,dedupAyahIds,memorizedRatio,completionTarget,memorizedAyahIds,card,bands,pendingReview,freshAttemptAt)
    }
  }
}
