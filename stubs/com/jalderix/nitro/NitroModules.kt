// Stand-in for the Nitro core: the React context that hybrid objects read the app's context from.
package com.jalderix.nitro

import com.facebook.react.bridge.ReactApplicationContext

object NitroModules {
    @JvmStatic
    var applicationContext: ReactApplicationContext? = null
}
