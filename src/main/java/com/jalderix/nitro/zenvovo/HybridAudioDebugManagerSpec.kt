/*
 * Declares the abstract Kotlin side of the AudioDebugManager hybrid object. Subclasses set and
 * read the failure mode and list the available modes. createCxxPart attaches a CxxPart whose
 * native initHybrid returns the HybridData backing it.
 */
package com.jalderix.nitro.zenvovo

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip
import com.jalderix.nitro.core.HybridObject
import dalvik.annotation.optimization.FastNative

/**
 * A Kotlin class representing the AudioDebugManager HybridObject.
 * Implement this abstract class to create Kotlin-based instances of AudioDebugManager.
 */
@DoNotStrip
@Keep
@Suppress(
    "KotlinJniMissingFunction", "unused",
    "RedundantSuppression", "RedundantUnitReturnType", "SimpleRedundantLet",
    "LocalVariableName", "PropertyName", "PrivatePropertyName"
)
abstract class HybridAudioDebugManagerSpec: HybridObject() {
  @Suppress("PropertyName")
  @DoNotStrip
  protected open class CxxPart(javaPart: HybridAudioDebugManagerSpec): HybridObject.CxxPart(javaPart) {

    @DoNotStrip
    @FastNative
    override external fun initHybrid(): HybridData
  }

  companion object {
    protected const val TAG = "HybridAudioDebugManagerSpec"
  }

  /**
   * DoNotStrip and Keep stop code shrinkers from removing or renaming these methods, which native
   * code calls by name.
   */
  @DoNotStrip
  @Keep
  abstract fun setFailureMode(mode: AudioDebugFailureMode)

  @DoNotStrip
  @Keep
  abstract fun getCurrentFailureMode(): AudioDebugFailureMode

  @DoNotStrip
  @Keep
  abstract fun getAvailableFailureModes(): Array<AudioDebugFailureMode>

  /**
   * Returns a fixed label that does not depend on any state.
   */
  override fun toString(): String {
    return "[HybridObject ${ "AudioDebugManager" }]"
  }

  /**
   * Each call returns a new CxxPart bound to this instance.
   */
  override fun createCxxPart(): CxxPart {
    return CxxPart(this)
  }
}
