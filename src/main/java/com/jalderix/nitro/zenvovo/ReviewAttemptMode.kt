/*
 * Three attempt modes, each carrying a fixed integer value from 0 to 2.
 */
package com.jalderix.nitro.zenvovo

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

@Keep
@DoNotStrip
enum class ReviewAttemptMode(val value: Int) {
  MERGE(0),
  FRESH(1),
  MERGEBANKED(2);

  companion object
}
