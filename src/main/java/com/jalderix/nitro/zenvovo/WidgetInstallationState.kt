/*
 * Records one widget type's total number of installed instances and its breakdown by family.
 * Equality and hashing look inside the configurations array, so two states built separately with
 * the same counts match.
 */
package com.jalderix.nitro.zenvovo

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects
import kotlin.jvm.JvmStatic

@DoNotStrip
@Keep
data class WidgetInstallationState(
  val widgetKey: WidgetKey,
  val instanceCount: Double,
  val configurations: Array<WidgetFamilyCount>
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is WidgetInstallationState) return false
    // As WidgetAnalyticsInventory fills it, instanceCount equals the sum of the configuration
    // counts, but this class does not check that.
    return Objects.deepEquals(widgetKey, other.widgetKey) &&
      Objects.deepEquals(instanceCount, other.instanceCount) &&
      Objects.deepEquals(configurations, other.configurations)
  }

  override fun hashCode(): Int {
    // contentDeepHashCode hashes the configurations array by its elements, which matches the
    // deepEquals comparison above.
    return arrayOf<Any?>(widgetKey, instanceCount, configurations).contentDeepHashCode()
  }

  @DoNotStrip
  @Keep
  companion object {
    @DoNotStrip
    @Keep
    @JvmStatic
    private fun fromCpp(widgetKey: WidgetKey, instanceCount: Double, configurations: Array<WidgetFamilyCount>): WidgetInstallationState {
      return WidgetInstallationState(widgetKey, instanceCount, configurations)
    }
  }
}
