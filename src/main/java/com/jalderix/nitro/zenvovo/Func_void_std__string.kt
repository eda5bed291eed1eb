package com.jalderix.nitro.zenvovo

import androidx.annotation.Keep

/**
 * Represents the JS function `Func_void_std__string`.
 * Can be implemented in either C++ or Kotlin - the parameters and return values will be converted for you automatically.
 */
@Keep
fun interface Func_void_std__string: (String) -> Unit {
  /**
   * Call the given JS callback.
   */
   override fun invoke(result: String)
}
