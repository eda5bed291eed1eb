package com.jalderix.nitro.zenvovo

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip
import com.jalderix.nitro.core.HybridObject
import com.jalderix.nitro.core.Promise
import dalvik.annotation.optimization.FastNative

/**
 * A Kotlin class representing the native SkanManager HybridObject.
 * Extend this class to implement it in pure Kotlin.
 *
 * #### Methods
 * `HybridSkanManagerSpec` can have custom methods.
 * Simply bridge them to C++ and implement them there.
 * @see {@link com.jalderix.nitro.core.HybridObject}
 */
@Suppress(
  "ClassName",
  "RedundantSuppression",
  "RedundantUnitReturnType",
  "SimpleRedundantLet",
  "LocalVariableName",
  "PropertyName",
  "EnumEntryName"
)
/**
 * Only updateConversionValue crosses the bridge. Its result comes back as a Promise<Unit>, so
 * callers learn of completion or an error asynchronously.
 */
abstract class HybridSkanManagerSpec: HybridObject() {
  companion object {
    protected const val TAG = "HybridSkanManagerSpec"
  }

  // Methods
  @DoNotStrip
  @Keep
  abstract fun updateConversionValue(fineValue: Double, coarseValue: String, lockWindow: Boolean): Promise<Unit>

  // Default implementation of `HybridObject.toString()`
  override fun toString(): String {
    return "[HybridObject SkanManager]"
  }

  /**
   * Returns a new CxxPart bound to this instance as its Java side.
   */
  override fun createCxxPart(): CxxPart {
    return CxxPart(this)
  }

  /**
   * The C++ part of HybridSkanManagerSpec.
   */
  @Suppress("KotlinJniMissingFunction")
  protected open class CxxPart(javaPart: HybridSkanManagerSpec): HybridObject.CxxPart(javaPart) {
    @FastNative
    override external fun initHybrid(): HybridData
  }
}
