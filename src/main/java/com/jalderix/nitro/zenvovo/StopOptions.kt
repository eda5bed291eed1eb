/*
 * Wraps one optional flag for a stop request. Under equals and hashCode, null, true and false are
 * three distinct values.
 */
package com.jalderix.nitro.zenvovo

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects
import kotlin.jvm.JvmStatic

/**
 * Options for stopping
 */
@DoNotStrip
@Keep
data class StopOptions(
  /**
   * Whether to deactivate the audio session
   */
  val shouldDeactivateSession: Boolean?
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is StopOptions) return false
    return Objects.deepEquals(shouldDeactivateSession, other.shouldDeactivateSession)
  }

  override fun hashCode(): Int {
    return arrayOf<Any?>(shouldDeactivateSession).contentDeepHashCode()
  }

  @DoNotStrip
  @Keep
  companion object {
    @DoNotStrip
    @Keep
    @JvmStatic
    private fun fromCpp(shouldDeactivateSession: Boolean?): StopOptions {
      return StopOptions(shouldDeactivateSession)
    }
  }
}
