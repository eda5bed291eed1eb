/*
 * Enumerates named failure modes, each with a fixed integer value from 0 for NONE to 5 for
 * DURING_RECORDING.
 */
package com.jalderix.nitro.zenvovo

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the JavaScript enum/union "AudioDebugFailureMode".
 */
@DoNotStrip
@Keep
@Suppress("KotlinJniMissingFunction", "unused")
enum class AudioDebugFailureMode(@DoNotStrip @Keep val value: Int) {
  NONE(0),
  AUDIO_SESSION(1),
  AUDIO_QUEUE(2),
  BUFFER_ALLOCATION(3),
  QUEUE_START(4),
  DURING_RECORDING(5);

  @DoNotStrip
  @Keep
  companion object
}
