/*
 * Pairs a widget family with the number of installed instances that use it, with the count held as
 * a Double.
 */
package com.jalderix.nitro.zenvovo

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects
import kotlin.jvm.JvmStatic

@DoNotStrip
@Keep
data class WidgetFamilyCount(
  val family: WidgetFamily,
  val count: Double
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is WidgetFamilyCount) return false
    // The count is compared as a boxed Double, so 2.0 equals 2.0 and NaN also equals NaN.
    return Objects.deepEquals(family, other.family) && Objects.deepEquals(count, other.count)
  }

  override fun hashCode(): Int {
    return arrayOf<Any?>(family, count).contentDeepHashCode()
  }

  @DoNotStrip
  @Keep
  companion object {
    @DoNotStrip
    @Keep
    @JvmStatic
    private fun fromCpp(family: WidgetFamily, count: Double): WidgetFamilyCount {
      return WidgetFamilyCount(family, count)
    }
  }
}
