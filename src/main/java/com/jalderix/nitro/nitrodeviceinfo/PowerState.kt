/*
 * Carries a battery reading (level, state and low-power flag) as an immutable value that native
 * code builds through the static fromCpp factory, and that compares by field values.
 */
package com.jalderix.nitro.nitrodeviceinfo

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

/**
 * Represents the JavaScript object/struct "PowerState".
 */
@DoNotStrip
@Keep
data class PowerState
@DoNotStrip
@Keep
@Suppress("KotlinJniMissingFunction")
constructor(val batteryLevel: Double,
            val batteryState: BatteryState,
            val lowPowerMode: Boolean) {
  // Fields are compared with Objects.deepEquals on boxed values, so a NaN level equals another NaN
  // level while 0.0 and -0.0 count as different.
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is PowerState) return false
    return Objects.deepEquals(batteryLevel, other.batteryLevel) &&
      Objects.deepEquals(batteryState, other.batteryState) &&
      Objects.deepEquals(lowPowerMode, other.lowPowerMode)
  }

  // Hashes exactly the three fields that equals compares, so equal instances always get equal
  // hashes.
  override fun hashCode(): Int {
    return arrayOf<Any?>(batteryLevel, batteryState, lowPowerMode).contentDeepHashCode()
  }

  /**
   * Constructor called from C++ (via a `jni::alias_ref<...>`)
   */
  @DoNotStrip
  @Keep
  private companion object {
    @DoNotStrip
    @Keep
    @JvmStatic
    fun fromCpp(batteryLevel: Double,
                batteryState: BatteryState,
                lowPowerMode: Boolean): PowerState {
      return PowerState(batteryLevel, batteryState, lowPowerMode)
    }
  }
}
