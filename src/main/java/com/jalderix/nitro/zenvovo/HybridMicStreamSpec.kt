package com.jalderix.nitro.zenvovo

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip
import com.jalderix.nitro.core.HybridObject
import dalvik.annotation.optimization.FastNative

/**
 * A Kotlin class representing the native MicStream HybridObject.
 * Extend this class to implement it in pure Kotlin.
 *
 * #### Methods
 * `HybridMicStreamSpec` can have custom methods.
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
abstract class HybridMicStreamSpec: HybridObject() {
  companion object {
    protected const val TAG = "HybridMicStreamSpec"
  }

  /**
   * Invoke the C++ method for `setOnStreamingStartedListener`.
   */
  @Keep
  @DoNotStrip
  private fun setOnStreamingStartedListener_cxx(listener: Func_void?) {
    // Called only from C++ over JNI, so @Keep and @DoNotStrip stop shrinking from removing or
    // renaming it. A null listener is passed on as null.
    this.setOnStreamingStartedListener(listener)
  }
  /**
   * Invoke the C++ method for `setOnSpeechVolumeChangedListener`.
   */
  @Keep
  @DoNotStrip
  private fun setOnSpeechVolumeChangedListener_cxx(listener: Func_void_double?) {
    this.setOnSpeechVolumeChangedListener(listener)
  }
  /**
   * Invoke the C++ method for `setOnMessageListener`.
   */
  @Keep
  @DoNotStrip
  private fun setOnMessageListener_cxx(listener: Func_void_std__string?) {
    this.setOnMessageListener(listener)
  }
  /**
   * Invoke the C++ method for `setOnErrorListener`.
   */
  @Keep
  @DoNotStrip
  private fun setOnErrorListener_cxx(listener: Func_void_std__string?) {
    this.setOnErrorListener(listener)
  }

  // Methods
  @DoNotStrip
  @Keep
  abstract fun initialize(apiURL: String, clientConfig: ClientConfig, audioOptions: AudioConfig): Unit
  @DoNotStrip
  @Keep
  abstract fun send(message: String): Unit
  @DoNotStrip
  @Keep
  abstract fun pause(options: StopOptions): Unit
  @DoNotStrip
  @Keep
  abstract fun stop(options: StopOptions): Unit
  @DoNotStrip
  @Keep
  abstract fun unmute(): Unit
  @DoNotStrip
  @Keep
  abstract fun mute(): Unit
  @DoNotStrip
  @Keep
  abstract fun setOnStreamingStartedListener(listener: (() -> Unit)?): Unit
  /**
   * Volume arrives as a Double because numbers cross the bridge as doubles.
   */
  @DoNotStrip
  @Keep
  abstract fun setOnSpeechVolumeChangedListener(listener: ((volume: Double) -> Unit)?): Unit
  @DoNotStrip
  @Keep
  abstract fun setOnMessageListener(listener: ((message: String) -> Unit)?): Unit
  @DoNotStrip
  @Keep
  abstract fun setOnErrorListener(listener: ((error: String) -> Unit)?): Unit
  @DoNotStrip
  @Keep
  @Throws(InterruptedException::class)
  abstract fun destroy(): Unit

  // Default implementation of `HybridObject.toString()`
  override fun toString(): String {
    return "[HybridObject MicStream]"
  }

  /**
   * Each call builds a new CxxPart bound to this instance as its Java side.
   */
  override fun createCxxPart(): CxxPart {
    return CxxPart(this)
  }

  /**
   * The C++ part of HybridMicStreamSpec.
   */
  @Suppress("KotlinJniMissingFunction")
  protected open class CxxPart(javaPart: HybridMicStreamSpec): HybridObject.CxxPart(javaPart) {
    @FastNative
    override external fun initHybrid(): HybridData
  }
}
