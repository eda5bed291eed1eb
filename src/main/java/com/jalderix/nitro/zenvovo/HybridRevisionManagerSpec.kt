package com.jalderix.nitro.zenvovo

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip
import com.jalderix.nitro.core.HybridObject
import com.jalderix.nitro.core.Promise
import dalvik.annotation.optimization.FastNative

/**
 * A Kotlin class representing the native RevisionManager HybridObject.
 * Extend this class to implement it in pure Kotlin.
 *
 * #### Methods
 * `HybridRevisionManagerSpec` can have custom methods.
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
 * Every number crosses the bridge as a Double, even counts and day lengths. Each implementation
 * decides how to round or narrow them.
 */
abstract class HybridRevisionManagerSpec: HybridObject() {
  companion object {
    protected const val TAG = "HybridRevisionManagerSpec"
  }

  // Methods
  @DoNotStrip
  @Keep
  abstract fun getBalancedRevisionResult(reviewWindowDays: Double, baseCycleDays: Double, advanceThreshold: Double, stayThreshold: Double, againThreshold: Double, requiredConsecutiveSuccesses: Double): Promise<String>

  // Default implementation of `HybridObject.toString()`
  override fun toString(): String {
    return "[HybridObject RevisionManager]"
  }

  /**
   * Returns a new CxxPart bound to this object. Subclasses that need their own native part
   * override this.
   */
  override fun createCxxPart(): CxxPart {
    return CxxPart(this)
  }

  /**
   * The C++ part of HybridRevisionManagerSpec.
   */
  @Suppress("KotlinJniMissingFunction")
  protected open class CxxPart(javaPart: HybridRevisionManagerSpec): HybridObject.CxxPart(javaPart) {
    @FastNative
    override external fun initHybrid(): HybridData
  }
}
