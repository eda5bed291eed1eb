/*
 * Declares the abstract hybrid object for install attribution: subclasses implement getAttribution
 * to return a promise of InstallAttributionResult. The base links each instance to a native
 * CxxPart via createCxxPart, whose external initHybrid is supplied through JNI. The DoNotStrip and
 * Keep annotations keep these members from being removed by shrinking.
 */
package com.jalderix.nitro.zenvovo

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip
import com.jalderix.nitro.core.HybridObject
import com.jalderix.nitro.core.Promise
import dalvik.annotation.optimization.FastNative

@DoNotStrip
@Keep
@Suppress("RedundantSuppression", "KotlinJniMissingFunction", "unused", "RedundantUnitReturnType", "UnusedImport")
abstract class HybridInstallAttributionSpec : HybridObject() {
  protected open class CxxPart(javaPart: HybridInstallAttributionSpec) :
      HybridObject.CxxPart(javaPart) {
    @DoNotStrip
    @Keep
    @FastNative
    @Suppress("RedundantSuppression", "KotlinJniMissingFunction", "unused", "RedundantUnitReturnType", "UnusedImport")
    external override fun initHybrid(): HybridData
  }

  override fun createCxxPart(): HybridObject.CxxPart = CxxPart(this)

  abstract fun getAttribution(): Promise<InstallAttributionResult>

  /**
   * Fixed label, the same for every instance.
   */
  override fun toString(): String {
    return "[HybridObject InstallAttribution]"
  }

  companion object {
    protected const val TAG = "HybridInstallAttributionSpec"
  }
}
