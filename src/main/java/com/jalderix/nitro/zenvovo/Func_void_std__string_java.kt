/*
 * Adapts a Kotlin lambda to Func_void_std__string, passing each result string straight through.
 */
package com.jalderix.nitro.zenvovo

import androidx.annotation.Keep

@Keep
class Func_void_std__string_java(private val function: (result: String) -> Unit): Func_void_std__string {
  override fun invoke(result: String) {
    function(result)
  }
}
