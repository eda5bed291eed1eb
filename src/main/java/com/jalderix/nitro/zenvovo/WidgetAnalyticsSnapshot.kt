/*
 * Carries the per-widget installation list as an array, which is compared and hashed element by
 * element rather than by array identity.
 */
package com.jalderix.nitro.zenvovo

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects
import kotlin.jvm.JvmStatic

@DoNotStrip
@Keep
data class WidgetAnalyticsSnapshot(
  val inventory: Array<WidgetInstallationState>
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is WidgetAnalyticsSnapshot) return false
    // Objects.deepEquals walks nested arrays, so each state's configurations array is also
    // compared by content.
    return Objects.deepEquals(inventory, other.inventory)
  }

  override fun hashCode(): Int {
    return arrayOf<Any?>(inventory).contentDeepHashCode()
  }

  @DoNotStrip
  @Keep
  companion object {
    @DoNotStrip
    @Keep
    @JvmStatic
    private fun fromCpp(inventory: Array<WidgetInstallationState>): WidgetAnalyticsSnapshot {
      return WidgetAnalyticsSnapshot(inventory)
    }
  }
}
