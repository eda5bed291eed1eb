/*
 * Declares the abstract contract for the StatsManager hybrid object. Its one method,
 * calculateStats, takes the manualEntriesJson string and returns a Promise of a String.
 * HybridStatsManager provides the body. The annotations keep the members through code shrinking.
 * createCxxPart gives each instance a CxxPart whose native initHybrid yields the HybridData
 * handle.
 */
package com.jalderix.nitro.zenvovo

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip
import com.jalderix.nitro.core.HybridObject
import com.jalderix.nitro.core.Promise
import dalvik.annotation.optimization.FastNative

/**
 * A Kotlin class representing the StatsManager HybridObject.
 * Implement this abstract class to create Kotlin-based instances of StatsManager.
 */
@DoNotStrip
@Keep
@Suppress(
  "KotlinJniMissingFunction", "unused",
  "RedundantSuppression", "RedundantUnitReturnType", "SimpleRedundantLet",
  "LocalVariableName", "PropertyName", "PrivatePropertyName", "FunctionName"
)
abstract class HybridStatsManagerSpec: HybridObject() {
  companion object {
    @Suppress("PropertyName", "RedundantSuppression", "RedundantUnitReturnType")
    protected const val TAG = "HybridStatsManagerSpec"
  }

  // Default implementation of `HybridObject.toString()`
  override fun toString(): String {
    return "[HybridObject StatsManager]"
  }

  // Methods
  @DoNotStrip
  @Keep
  abstract fun calculateStats(manualEntriesJson: String): Promise<String>

  @Keep
  @DoNotStrip
  protected open class CxxPart(javaPart: HybridStatsManagerSpec): HybridObject.CxxPart(javaPart) {
    // @FastNative lowers the JNI call overhead, so initHybrid must return quickly and never block.
    @FastNative
    protected external override fun initHybrid(): HybridData
  }

  /**
   * Returns a new CxxPart tied to this instance on every call.
   */
  override fun createCxxPart(): CxxPart {
    return CxxPart(this)
  }
}
