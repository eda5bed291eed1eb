package com.jalderix.nitro.zenvovo

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Wraps a native function; each invoke call is forwarded to C++ through the held hybrid data.
 */
@DoNotStrip
@Keep
class Func_void_cxx private constructor(private val mHybridData: HybridData): Func_void {
  // This constructor must exist since the C++ JNI code creates this class directly.

  @DoNotStrip
  @Keep
  override fun invoke() {
    this.invoke_cxx()
  }


  @DoNotStrip
  @Keep
  private external fun invoke_cxx()
}
