/*
 * Maps each battery state to the fixed integer value that Keep and DoNotStrip protect from
 * removal.
 */
package com.jalderix.nitro.nitrodeviceinfo

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the JavaScript enum/union "BatteryState".
 */
@DoNotStrip
@Keep
enum class BatteryState(@DoNotStrip @Keep val value: Int) {
  UNKNOWN(0),
  UNPLUGGED(1),
  CHARGING(2),
  FULL(3);

  @DoNotStrip
  @Keep
  companion object
}
