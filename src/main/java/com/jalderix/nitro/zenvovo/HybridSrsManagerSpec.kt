/*
 * Declares the abstract contract for the SrsManager hybrid object, which a Kotlin subclass
 * implements. The @Keep and @DoNotStrip marks keep the class and its members from being removed or
 * renamed by code shrinking, so lookups by name still work. Most methods return a Promise.
 * getTodayCoveredAyahs and getRecallability return their values directly. createCxxPart gives each
 * instance a CxxPart whose native initHybrid supplies the HybridData handle. Listeners of type
 * Func_void_std__string go through the private addEventListener_cxx, which passes them on
 * unchanged to the abstract addEventListener.
 */
package com.jalderix.nitro.zenvovo

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip
import com.jalderix.nitro.core.HybridObject
import com.jalderix.nitro.core.Promise
import dalvik.annotation.optimization.FastNative

/**
 * A Kotlin class representing the SrsManager HybridObject.
 * Implement this abstract class to create Kotlin-based instances of SrsManager.
 */
@DoNotStrip
@Keep
@Suppress(
  "KotlinJniMissingFunction", "unused",
  "RedundantSuppression", "RedundantUnitReturnType", "SimpleRedundantLet",
  "LocalVariableName", "PropertyName", "PrivatePropertyName", "FunctionName"
)
abstract class HybridSrsManagerSpec: HybridObject() {
  companion object {
    @Suppress("PropertyName", "RedundantSuppression", "RedundantUnitReturnType")
    protected const val TAG = "HybridSrsManagerSpec"
  }

  // Default implementation of `HybridObject.toString()`
  override fun toString(): String {
    return "[HybridObject SrsManager]"
  }

  // Methods
  @DoNotStrip
  @Keep
  abstract fun initialize(maximumIntervalDays: Double, targetRetention: Double, weights: DoubleArray, enableFuzz: Boolean, enableShortTerm: Boolean, rememorizeLogJson: String, memorizedAyahs: DoubleArray, memorizationCutoffsJson: String, gradeRubricJson: String, useFsrs6: Boolean?): Promise<Unit>

  @DoNotStrip
  @Keep
  abstract fun setGradeRubric(gradeRubricJson: String): Promise<Unit>

  @DoNotStrip
  @Keep
  abstract fun calculateSrs(): Promise<Unit>

  @DoNotStrip
  @Keep
  abstract fun validateSrsState(): Promise<String>

  @DoNotStrip
  @Keep
  abstract fun diffEngines(): Promise<String>

  @DoNotStrip
  @Keep
  abstract fun getPageReviewPreview(pageId: Double, attemptStartedAt: Double, attemptStartAyahId: Double, pendingRoundsJson: String): Promise<PageReviewPreview?>

  /**
   * This method and getRecallability return plain values instead of a Promise, so the caller waits
   * until the implementation returns.
   */
  @DoNotStrip
  @Keep
  abstract fun getTodayCoveredAyahs(startPage: Double, endPage: Double): DoubleArray

  /**
   * The nullable Double lets an implementation return null instead of a number.
   */
  @DoNotStrip
  @Keep
  abstract fun getRecallability(state: Double, stability: Double, lastReview: Double, now: Double): Double?

  @Keep
  @DoNotStrip
  protected open class CxxPart(javaPart: HybridSrsManagerSpec): HybridObject.CxxPart(javaPart) {
    // @FastNative makes the JNI transition cheaper, so the native initHybrid must stay short and
    // must not block.
    @FastNative
    protected external override fun initHybrid(): HybridData
  }

  /**
   * Kept private, this overload only forwards to the abstract addEventListener, so subclasses
   * implement the Kotlin function-type version alone.
   */
  private fun addEventListener_cxx(key: String, listener: Func_void_std__string) {
    addEventListener(key, listener)
  }

  @DoNotStrip
  @Keep
  abstract fun addEventListener(key: String, listener: (eventName: String) -> Unit): Unit

  @DoNotStrip
  @Keep
  abstract fun removeEventListener(key: String): Unit

  /**
   * Each call builds a new CxxPart bound to this instance.
   */
  override fun createCxxPart(): CxxPart {
    return CxxPart(this)
  }
}
