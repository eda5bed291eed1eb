/*
 * Adapts a Kotlin lambda to Func_void_double, passing each volume straight through.
 */
package com.jalderix.nitro.zenvovo

import androidx.annotation.Keep

@Keep
class Func_void_double_java(private val function: (volume: Double) -> Unit): Func_void_double {
  override fun invoke(volume: Double) {
    function(volume)
  }
}
