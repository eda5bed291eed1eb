/*
 * Immutable pair of a signing certificate SHA-256 string and an application id, compared and
 * hashed over both fields, with a private static factory wrapping the constructor.
 */
package com.jalderix.nitro.zenvovo

import java.util.Objects

/**
 * Represents the JS struct/interface 'BuildSignatureResult'.
 */
data class BuildSignatureResult(
  val signingCertSha256: String,
  val applicationId: String
) {
  /**
   * Equal only when both strings match; deepEquals on Strings acts as plain equals.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is BuildSignatureResult) return false
    return Objects.deepEquals(signingCertSha256, other.signingCertSha256) &&
      Objects.deepEquals(applicationId, other.applicationId)
  }

  override fun hashCode(): Int {
    return arrayOf<Any?>(signingCertSha256, applicationId).contentDeepHashCode()
  }

  companion object {
    @JvmStatic
    @Suppress("unused")
    private fun fromCpp(signingCertSha256: String, applicationId: String): BuildSignatureResult {
      return BuildSignatureResult(signingCertSha256, applicationId)
    }
  }
}
