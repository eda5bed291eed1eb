/*
 * Declares what a Kotlin WidgetManager implementation must provide to native callers. Each
 * operation is an abstract method that returns a Promise, so a subclass does the work and settles
 * the result itself. createCxxPart pairs every instance with its native half through the nested
 * CxxPart.
 */
package com.jalderix.nitro.zenvovo

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip
import com.jalderix.nitro.core.HybridObject
import com.jalderix.nitro.core.Promise

import dalvik.annotation.optimization.FastNative

/**
 * A Kotlin class representing the WidgetManager HybridObject.
 * Implement this abstract class to create Kotlin-based instances of WidgetManager.
 */
@DoNotStrip
@Keep
@Suppress("KotlinJniMissingFunction", "PropertyName", "RedundantSuppression")
abstract class HybridWidgetManagerSpec: HybridObject() {
  companion object {
    protected const val TAG = "HybridWidgetManagerSpec"
  }

  // Default implementation of `HybridObject.toString()`
  override fun toString(): String {
    return "[HybridObject WidgetManager]"
  }

  /**
   * Returns a new CxxPart bound to this instance, typed as this spec's own nested class rather
   * than the base one.
   */
  override fun createCxxPart(): CxxPart {
    return CxxPart(this)
  }

  // Methods
  abstract fun updateStreakWidgetData(payloadJSON: String): Promise<Unit>
  abstract fun isAADHomeScreenWidgetInstalled(): Promise<Boolean>
  /**
   * The surah and ayah numbers arrive as Double, so a fractional value is not rejected here and
   * any whole-number rule is left to the implementation.
   */
  abstract fun updateAADWidgetImage(lightBase64: String, darkBase64: String, surah: Double, ayah: Double, surahName: String, ayahLabel: String, date: String): Promise<Unit>
  abstract fun updateAADWidgetDataBatch(metadataJSON: String): Promise<Unit>
  abstract fun cleanupStaleWidgetImages(): Promise<Unit>
  abstract fun getWidgetAnalyticsSnapshot(): Promise<WidgetAnalyticsSnapshot>
  abstract fun updateMultiModeWidgetLocalization(localization: MultiModeWidgetLocalization): Promise<Unit>

  @DoNotStrip
  @Keep
  protected open class CxxPart: HybridObject.CxxPart {
    constructor(javaPart: HybridWidgetManagerSpec): super(javaPart)
    // initHybrid is external, so its body lives in native code, and @FastNative marks it for
    // Android's faster JNI call path.
    @FastNative
    external override fun initHybrid(): HybridData
  }

}
