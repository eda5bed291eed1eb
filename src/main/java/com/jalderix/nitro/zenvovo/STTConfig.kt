/*
 * Carries audio input settings (file format, channel count and sample rate) plus five nullable
 * options for model, language, interim results, word time offsets and alternative count. equals
 * and hashCode cover all eight fields in declaration order, and the private static fromCpp factory
 * passes the same arguments unchanged to the constructor.
 */
package com.jalderix.nitro.zenvovo

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

data class STTConfig(
  val fileFormat: String,
  val channels: Double,
  val sampleRate: Double,
  val modelName: String?,
  val languageCode: String?,
  val enableInterimResults: Boolean?,
  val enableWordTimeOffsets: Boolean?,
  val maxAlternatives: Double?
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is STTConfig) return false
    // Strings compare by content. A null Boolean option does not equal false, so a config with
    // enableInterimResults unset is not equal to one where it is set to false.
    return Objects.deepEquals(fileFormat, other.fileFormat)
      && Objects.deepEquals(channels, other.channels)
      && Objects.deepEquals(sampleRate, other.sampleRate)
      && Objects.deepEquals(modelName, other.modelName)
      && Objects.deepEquals(languageCode, other.languageCode)
      && Objects.deepEquals(enableInterimResults, other.enableInterimResults)
      && Objects.deepEquals(enableWordTimeOffsets, other.enableWordTimeOffsets)
      && Objects.deepEquals(maxAlternatives, other.maxAlternatives)
  }

  override fun hashCode(): Int {
    // This must list the same fields as equals, or equal configs could produce different hashes.
    return arrayOf<Any?>(fileFormat, channels, sampleRate, modelName, languageCode, enableInterimResults, enableWordTimeOffsets, maxAlternatives).contentDeepHashCode()
  }

  companion object {
    @JvmStatic
    @Keep
    @DoNotStrip
    private fun fromCpp(fileFormat: String, channels: Double, sampleRate: Double, modelName: String?, languageCode: String?, enableInterimResults: Boolean?, enableWordTimeOffsets: Boolean?, maxAlternatives: Double?): STTConfig {
      return STTConfig(fileFormat,channels,sampleRate,modelName,languageCode,enableInterimResults,enableWordTimeOffsets,maxAlternatives)
    }
  }
}
