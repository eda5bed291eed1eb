package com.jalderix.nitro.zenvovo

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip

@DoNotStrip
@Keep
class Func_void_std__string_cxx private constructor(private val mHybridData: HybridData): Func_void_std__string {
  // This constructor must exist since the C++ JNI code creates this class directly.

  @DoNotStrip
  @Keep
  override fun invoke(result: String) {
    this.invoke_cxx(result)
  }


  /**
   * Implemented natively, so stripping or renaming it would break the JNI binding; this is why the
   * keep annotations are here.
   */
  @DoNotStrip
  @Keep
  private external fun invoke_cxx(result: String)
}
