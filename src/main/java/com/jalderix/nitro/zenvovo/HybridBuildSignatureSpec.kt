package com.jalderix.nitro.zenvovo

import com.facebook.jni.HybridData
import com.jalderix.nitro.core.HybridObject
import com.jalderix.nitro.core.Promise
import dalvik.annotation.optimization.FastNative

/**
 * A Nitro HybridObject spec for BuildSignature, implemented in Kotlin.
 */
abstract class HybridBuildSignatureSpec: HybridObject() {
    /**
     * Fixed label used when the object is printed or logged.
     */
    override fun toString(): String {
        return "[HybridObject BuildSignature]"
   }

  /**
   * Each instance gets its own JNI-backed part, created through initHybrid.
   */
  override fun createCxxPart(): CxxPart = CxxPart(this)

  /**
   * Implementations return a promise resolving to the signature result.
   */
  abstract fun getSignature(): Promise<BuildSignatureResult>

  protected open class CxxPart(javaPart: HybridBuildSignatureSpec): HybridObject.CxxPart(javaPart) {
    /**
     * Creates the native `HybridData` for this object through JNI.
     */
    @FastNative
    protected external override fun initHybrid(): HybridData
  }

  companion object {
    protected const val TAG = "HybridBuildSignatureSpec"
  }
}
