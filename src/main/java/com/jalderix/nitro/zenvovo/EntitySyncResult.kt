/*
 * Reports the outcome of a sync: a success flag, an optional EntitySyncError, and upload and
 * download counts held as Double. Its equals, hashCode and private static factory follow the same
 * pattern as EntitySyncError.
 */
package com.jalderix.nitro.zenvovo

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects
import kotlin.jvm.JvmStatic

data class EntitySyncResult(
  val ok: Boolean,
  val error: EntitySyncError?,
  val uploadedCount: Double,
  val downloadedCount: Double
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is EntitySyncResult) return false
    // Counts compare by Double.equals after boxing, so 3.0 equals 3.0 but 0.0 and -0.0 differ. The
    // error field compares through EntitySyncError.equals.
    return Objects.deepEquals(ok, other.ok) &&
      Objects.deepEquals(error, other.error) &&
      Objects.deepEquals(uploadedCount, other.uploadedCount) &&
      Objects.deepEquals(downloadedCount, other.downloadedCount)
  }

  override fun hashCode(): Int {
    return arrayOf<Any?>(ok, error, uploadedCount, downloadedCount).contentDeepHashCode()
  }

  companion object {
    /**
     * @suppress
     */
    @Suppress("KotlinJniMissingFunction", "unused", "RedundantSuppression")
    @JvmStatic
    @Keep
    @DoNotStrip
    private fun fromCpp(ok: Boolean, error: EntitySyncError?, uploadedCount: Double, downloadedCount: Double): EntitySyncResult {
      return EntitySyncResult(ok, error, uploadedCount, downloadedCount)
    }
  }
}
