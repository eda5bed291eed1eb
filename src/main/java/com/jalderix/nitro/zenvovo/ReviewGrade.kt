/*
 * Four review grades, each paired with a fixed integer from 0 to 3.
 */
package com.jalderix.nitro.zenvovo

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

@Keep
@DoNotStrip
enum class ReviewGrade(val value: Int) {
  EASY(0),
  GOOD(1),
  HARD(2),
  AGAIN(3);

  companion object
}
