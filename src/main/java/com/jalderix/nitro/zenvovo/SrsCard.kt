/*
 * Holds one spaced-repetition card's scheduling numbers, all as Doubles with an optional
 * last-review time. Equality and hashing compare every field by value, and a static factory in the
 * companion builds a card from the same nine arguments in constructor order.
 */
package com.jalderix.nitro.zenvovo

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects
import kotlin.jvm.JvmStatic

/**
 * Spaced-repetition card state.
 */
@DoNotStrip
@Keep
data class SrsCard(
    val state: Double,
    val due: Double,
    val stability: Double,
    val difficulty: Double,
    val elapsedDays: Double,
    val scheduledDays: Double,
    val reps: Double,
    val lapses: Double,
    val lastReview: Double?
) {
  /**
   * Each field is compared as a boxed Double through Objects.deepEquals, so NaN equals NaN and 0.0
   * differs from -0.0, unlike ==. A null lastReview matches only another null.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is SrsCard) return false
    return Objects.deepEquals(state, other.state) &&
      Objects.deepEquals(due, other.due) &&
      Objects.deepEquals(stability, other.stability) &&
      Objects.deepEquals(difficulty, other.difficulty) &&
      Objects.deepEquals(elapsedDays, other.elapsedDays) &&
      Objects.deepEquals(scheduledDays, other.scheduledDays) &&
      Objects.deepEquals(reps, other.reps) &&
      Objects.deepEquals(lapses, other.lapses) &&
      Objects.deepEquals(lastReview, other.lastReview)
  }

  override fun hashCode(): Int {
    // Hashes the same nine fields that equals compares, so equal cards share a hash code.
    return arrayOf<Any?>(state, due, stability, difficulty, elapsedDays, scheduledDays, reps, lapses, lastReview).contentDeepHashCode()
  }

  @DoNotStrip
  @Keep
  companion object {
    @DoNotStrip
    @Keep
    @JvmStatic
    private fun fromCpp(state: Double, due: Double, stability: Double, difficulty: Double, elapsedDays: Double, scheduledDays: Double, reps: Double, lapses: Double, lastReview: Double?): SrsCard {
      return SrsCard(state, due, stability, difficulty, elapsedDays, scheduledDays, reps, lapses, lastReview)
    }
  }
}
