/*
 * Declares the abstract base that completion-manager hybrid objects extend: subclasses supply
 * calculateCompletions, and the base ties each instance to a native CxxPart through createCxxPart.
 * The DoNotStrip and Keep annotations stop code shrinking from removing or renaming these classes
 * and members.
 */
package com.jalderix.nitro.zenvovo

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip
import com.jalderix.nitro.core.HybridObject
import com.jalderix.nitro.core.Promise
import dalvik.annotation.optimization.FastNative

/**
 * A Kotlin class representing the CompletionManager HybridObject.
 * Implement this abstract class to create Kotlin-based instances of CompletionManager.
 */
@DoNotStrip
@Keep
@Suppress("RedundantSuppression", "KotlinJniMissingFunction", "unused", "RedundantUnitReturnType", "UnusedImport")
abstract class HybridCompletionManagerSpec: HybridObject() {
  /**
   * Native half of the object: initHybrid is external, so its body comes from a JNI library and
   * not from Kotlin, and FastNative marks it for Android's faster JNI call path.
   */
  protected open class CxxPart(javaPart: HybridCompletionManagerSpec): HybridObject.CxxPart(javaPart) {
    @DoNotStrip
    @Keep
    @FastNative
    @Suppress("RedundantSuppression", "KotlinJniMissingFunction", "unused", "RedundantUnitReturnType", "UnusedImport")
    external override fun initHybrid(): HybridData
  }

  /**
   * Builds a fresh CxxPart bound to this Kotlin instance, which links it to its native
   * counterpart.
   */
  override fun createCxxPart(): HybridObject.CxxPart = CxxPart(this)

  // Methods
  
  abstract fun calculateCompletions(): Promise<String>

  /**
   * Returns a fixed label that does not depend on any instance state.
   */
  override fun toString(): String {
    return "[HybridObject CompletionManager]"
  }

  companion object {
    protected const val TAG = "HybridCompletionManagerSpec"
  }
}
