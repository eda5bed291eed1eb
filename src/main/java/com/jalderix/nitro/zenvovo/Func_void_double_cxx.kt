package com.jalderix.nitro.zenvovo

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip

@DoNotStrip
@Keep
class Func_void_double_cxx private constructor(private val mHybridData: HybridData): Func_void_double {
  // This constructor must exist since the C++ JNI code creates this class directly.

  @DoNotStrip
  @Keep
  override fun invoke(volume: Double) {
    // The volume value is passed unchanged to the native function held by mHybridData.
    this.invoke_cxx(volume)
  }


  @DoNotStrip
  @Keep
  private external fun invoke_cxx(volume: Double)
}
