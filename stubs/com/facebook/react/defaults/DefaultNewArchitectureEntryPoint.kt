// Stand-in for React Native: whether the new renderer is on (off here: no renderer runs).
package com.facebook.react.defaults

object DefaultNewArchitectureEntryPoint {
    @JvmStatic
    val fabricEnabled: Boolean = false
}
