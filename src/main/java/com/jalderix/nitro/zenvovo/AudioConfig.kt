/*
 * Holds an optional buffer size and sample rate as an immutable value that native code builds
 * through fromCpp; either field may be null.
 */
package com.jalderix.nitro.zenvovo

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

/**
 * Represents the JavaScript object/struct "AudioConfig".
 */
@DoNotStrip
@Keep
data class AudioConfig
@DoNotStrip
@Keep
@Suppress("KotlinJniMissingFunction")
constructor(val bufferSize: Double?,
            val sampleRate: Double?) {
  // A null field equals only null, and boxed Doubles compare with Double.equals, so NaN matches
  // NaN while 0.0 differs from -0.0.
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is AudioConfig) return false
    return Objects.deepEquals(bufferSize, other.bufferSize) &&
      Objects.deepEquals(sampleRate, other.sampleRate)
  }

  override fun hashCode(): Int {
    return arrayOf<Any?>(bufferSize, sampleRate).contentDeepHashCode()
  }

  /**
   * Constructor called from C++ (via a `jni::alias_ref<...>`)
   */
  @DoNotStrip
  @Keep
  private companion object {
    @DoNotStrip
    @Keep
    @JvmStatic
    fun fromCpp(bufferSize: Double?,
                sampleRate: Double?): AudioConfig {
      return AudioConfig(bufferSize, sampleRate)
    }
  }
}
