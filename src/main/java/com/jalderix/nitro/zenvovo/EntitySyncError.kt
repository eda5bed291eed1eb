/*
 * Carries one sync error, made of an optional numeric status and a required message. It has
 * field-wise equality and hashing and a private static factory kept for lookup by name.
 */
package com.jalderix.nitro.zenvovo

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects
import kotlin.jvm.JvmStatic

data class EntitySyncError(
  val status: Double?,
  val message: String
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is EntitySyncError) return false
    // A null status never equals a numeric one, and Double.equals makes NaN equal NaN.
    return Objects.deepEquals(status, other.status) &&
      Objects.deepEquals(message, other.message)
  }

  override fun hashCode(): Int {
    return arrayOf<Any?>(status, message).contentDeepHashCode()
  }

  companion object {
    /**
     * @suppress
     */
    @Suppress("KotlinJniMissingFunction", "unused", "RedundantSuppression")
    @JvmStatic
    @Keep
    @DoNotStrip
    private fun fromCpp(status: Double?, message: String): EntitySyncError {
      return EntitySyncError(status, message)
    }
  }
}
