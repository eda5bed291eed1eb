/*
 * Holds six strings as one immutable value that native code builds through the private fromCpp
 * factory. equals and hashCode compare every field by content.
 */
package com.jalderix.nitro.zenvovo

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects
import kotlin.jvm.JvmStatic

data class InstallAttributionResult(
  val utmSource: String,
  val utmMedium: String,
  val utmCampaign: String,
  val utmTerm: String,
  val utmContent: String,
  val referrerUrl: String
) {
  /**
   * For String fields, Objects.deepEquals reduces to equals, so the comparison is exact and
   * case-sensitive; two results that differ only in referrerUrl are unequal.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is InstallAttributionResult) return false
    return Objects.deepEquals(utmSource, other.utmSource) &&
      Objects.deepEquals(utmMedium, other.utmMedium) &&
      Objects.deepEquals(utmCampaign, other.utmCampaign) &&
      Objects.deepEquals(utmTerm, other.utmTerm) &&
      Objects.deepEquals(utmContent, other.utmContent) &&
      Objects.deepEquals(referrerUrl, other.referrerUrl)
  }

  /**
   * Hashes the same six fields that equals compares, so equal instances always share a hash.
   */
  override fun hashCode(): Int {
    return arrayOf<Any?>(utmSource, utmMedium, utmCampaign, utmTerm, utmContent, referrerUrl).contentDeepHashCode()
  }

  internal companion object {
    // Called from C++ to construct the struct
    @JvmStatic
    @DoNotStrip
    @Keep
    @Suppress("unused")
    private fun fromCpp(utmSource: String, utmMedium: String, utmCampaign: String, utmTerm: String, utmContent: String, referrerUrl: String): InstallAttributionResult {
      return InstallAttributionResult(utmSource, utmMedium, utmCampaign, utmTerm, utmContent, referrerUrl)
    }
  }

}
