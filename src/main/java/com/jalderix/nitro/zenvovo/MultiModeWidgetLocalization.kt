/*
 * Bundles a locale, a right-to-left flag and seven display strings into one value, which
 * HybridWidgetManagerSpec.updateMultiModeWidgetLocalization accepts. equals and hashCode cover all
 * nine fields.
 */
package com.jalderix.nitro.zenvovo

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects
import kotlin.jvm.JvmStatic

data class MultiModeWidgetLocalization(
  val locale: String,
  val isRtl: Boolean,
  val navigateWithText: String,
  val searchPlaceholder: String,
  val surah: String,
  val search: String,
  val listen: String,
  val spotTesting: String,
  val recite: String
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is MultiModeWidgetLocalization) return false
    // Comparison stops at the first field that differs, and a change to isRtl alone is enough to
    // make two localizations unequal.
    return Objects.deepEquals(locale, other.locale) &&
      Objects.deepEquals(isRtl, other.isRtl) &&
      Objects.deepEquals(navigateWithText, other.navigateWithText) &&
      Objects.deepEquals(searchPlaceholder, other.searchPlaceholder) &&
      Objects.deepEquals(surah, other.surah) &&
      Objects.deepEquals(search, other.search) &&
      Objects.deepEquals(listen, other.listen) &&
      Objects.deepEquals(spotTesting, other.spotTesting) &&
      Objects.deepEquals(recite, other.recite)
  }

  /**
   * The fields here mirror those in equals. A new field must be added to the constructor, equals,
   * hashCode and fromCpp together, or equal values could hash differently.
   */
  override fun hashCode(): Int {
    return arrayOf<Any?>(locale, isRtl, navigateWithText, searchPlaceholder, surah, search, listen, spotTesting, recite).contentDeepHashCode()
  }

  /**
   * fromCpp passes its arguments by position, so swapping two strings such as search and listen on
   * the native side would still compile but would build a value with those texts exchanged.
   */
  internal companion object {
    // Called from C++ to construct the struct
    @JvmStatic
    @DoNotStrip
    @Keep
    @Suppress("unused")
    private fun fromCpp(locale: String, isRtl: Boolean, navigateWithText: String, searchPlaceholder: String, surah: String, search: String, listen: String, spotTesting: String, recite: String): MultiModeWidgetLocalization {
      return MultiModeWidgetLocalization(locale, isRtl, navigateWithText, searchPlaceholder, surah, search, listen, spotTesting, recite)
    }
  }

}
