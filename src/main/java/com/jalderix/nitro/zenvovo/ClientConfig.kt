/*
 * Holds one immutable set of client settings: app and device identity, audio settings, optional
 * flags, start and end positions, session and user ids. Equality and hashing are written out by
 * hand over all 22 properties, so the two stay consistent. A private static factory builds the
 * object from the same values in constructor order, and it has no Kotlin caller here.
 */
package com.jalderix.nitro.zenvovo

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects
import kotlin.jvm.JvmStatic

/**
 * Nullable Boolean fields have three states, so a config with isEphemeral = null never equals one
 * with isEphemeral = false.
 */
data class ClientConfig(
  val appVersion: String,
  val audioConfig: STTConfig,
  val authToken: String?,
  val deviceId: String,
  val devicePlatform: String,
  val isMemorization: Boolean?,
  val isDiacritized: Boolean?,
  val isDualModel: Boolean?,
  val isInitialTargetRangeStrict: Boolean?,
  val isNewSttServer: Boolean?,
  val recitationManagerVersion: String?,
  val isStartPositionStrict: Boolean?,
  val startPosition: Position?,
  val endPosition: Position?,
  val mistakeReportingTimeLag: Double?,
  val recitationMode: String,
  val sessionId: String,
  val sessionGroupId: String?,
  val shouldCollectAudio: Boolean?,
  val shouldLabelAudio: Boolean?,
  val userId: String?,
  val isEphemeral: Boolean?
) {
  /**
   * Replaces the generated data class equals by comparing each property through its own equals. A
   * Double? of NaN therefore equals another NaN, while 0.0 and -0.0 compare unequal, and
   * audioConfig, startPosition and endPosition rely on their own classes' equals.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is ClientConfig) return false
    return Objects.deepEquals(appVersion, other.appVersion) &&
      Objects.deepEquals(audioConfig, other.audioConfig) &&
      Objects.deepEquals(authToken, other.authToken) &&
      Objects.deepEquals(deviceId, other.deviceId) &&
      Objects.deepEquals(devicePlatform, other.devicePlatform) &&
      Objects.deepEquals(isMemorization, other.isMemorization) &&
      Objects.deepEquals(isDiacritized, other.isDiacritized) &&
      Objects.deepEquals(isDualModel, other.isDualModel) &&
      Objects.deepEquals(isInitialTargetRangeStrict, other.isInitialTargetRangeStrict) &&
      Objects.deepEquals(isNewSttServer, other.isNewSttServer) &&
      Objects.deepEquals(recitationManagerVersion, other.recitationManagerVersion) &&
      Objects.deepEquals(isStartPositionStrict, other.isStartPositionStrict) &&
      Objects.deepEquals(startPosition, other.startPosition) &&
      Objects.deepEquals(endPosition, other.endPosition) &&
      Objects.deepEquals(mistakeReportingTimeLag, other.mistakeReportingTimeLag) &&
      Objects.deepEquals(recitationMode, other.recitationMode) &&
      Objects.deepEquals(sessionId, other.sessionId) &&
      Objects.deepEquals(sessionGroupId, other.sessionGroupId) &&
      Objects.deepEquals(shouldCollectAudio, other.shouldCollectAudio) &&
      Objects.deepEquals(shouldLabelAudio, other.shouldLabelAudio) &&
      Objects.deepEquals(userId, other.userId) &&
      Objects.deepEquals(isEphemeral, other.isEphemeral)
  }

  /**
   * Hashes the properties in the same order that equals compares them, and null entries hash as 0.
   * Any property added to the class must also be added here, in equals and in fromCpp, so that
   * equal objects hash alike.
   */
  override fun hashCode(): Int {
    return arrayOf<Any?>(appVersion, audioConfig, authToken, deviceId, devicePlatform, isMemorization, isDiacritized, isDualModel, isInitialTargetRangeStrict, isNewSttServer, recitationManagerVersion, isStartPositionStrict, startPosition, endPosition, mistakeReportingTimeLag, recitationMode, sessionId, sessionGroupId, shouldCollectAudio, shouldLabelAudio, userId, isEphemeral).contentDeepHashCode()
  }

  companion object {
    /**
     * @suppress
     */
    @Suppress("KotlinJniMissingFunction", "unused", "RedundantSuppression")
    @JvmStatic
    @Keep
    @DoNotStrip
    private fun fromCpp(appVersion: String, audioConfig: STTConfig, authToken: String?, deviceId: String, devicePlatform: String, isMemorization: Boolean?, isDiacritized: Boolean?, isDualModel: Boolean?, isInitialTargetRangeStrict: Boolean?, isNewSttServer: Boolean?, recitationManagerVersion: String?, isStartPositionStrict: Boolean?, startPosition: Position?, endPosition: Position?, mistakeReportingTimeLag: Double?, recitationMode: String, sessionId: String, sessionGroupId: String?, shouldCollectAudio: Boolean?, shouldLabelAudio: Boolean?, userId: String?, isEphemeral: Boolean?): ClientConfig {
      // Arguments pass straight through in declaration order with no checks or defaults, so
      // nullable values stay null.
      return ClientConfig(appVersion, audioConfig, authToken, deviceId, devicePlatform, isMemorization, isDiacritized, isDualModel, isInitialTargetRangeStrict, isNewSttServer, recitationManagerVersion, isStartPositionStrict, startPosition, endPosition, mistakeReportingTimeLag, recitationMode, sessionId, sessionGroupId, shouldCollectAudio, shouldLabelAudio, userId, isEphemeral)
    }
  }
}
