package com.jalderix.nitro.zenvovo

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip
import com.jalderix.nitro.core.HybridObject

import dalvik.annotation.optimization.FastNative

/**
 * A Kotlin class representing the ScreenshotListener HybridObject.
 * Implement this abstract class to create Kotlin-based instances of ScreenshotListener.
 */
@DoNotStrip
@Keep
abstract class HybridScreenshotListenerSpec: HybridObject() {
  /**
   * This is the native half of the object. initHybrid is implemented in C++ and marked FastNative,
   * so it must not block.
   */
  protected open class CxxPart(javaPart: HybridScreenshotListenerSpec): HybridObject.CxxPart(javaPart) {
    @FastNative
    override external fun initHybrid(): HybridData
  }

  companion object {
    protected const val TAG = "HybridScreenshotListenerSpec"
  }

  // Bridge called from native code
  private fun setOnScreenshotListener_cxx(listener: Func_void?) {
    // Only native code calls this. Func_void stands in for () -> Unit, and null removes the
    // listener.
    setOnScreenshotListener(listener)
  }

  // Methods
  abstract fun setOnScreenshotListener(listener: (() -> Unit)?): Unit

  // Default implementations
  override fun toString(): String {
    return "[HybridObject ScreenshotListener]"
  }

  override fun createCxxPart(): CxxPart {
    return CxxPart(this)
  }
}
