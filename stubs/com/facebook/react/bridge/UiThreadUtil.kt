// Stand-in for React Native's bridge: runs a block on Android's main thread.
package com.facebook.react.bridge

import android.os.Handler
import android.os.Looper

object UiThreadUtil {
    @JvmStatic
    fun runOnUiThread(runnable: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run()
        else Handler(Looper.getMainLooper()).post(runnable)
    }
}
