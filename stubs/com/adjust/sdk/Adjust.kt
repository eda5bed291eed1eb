// Stand-in for the Adjust attribution SDK (an attribution service, not rebuilt): deep links are
// taken and reported nowhere.
package com.adjust.sdk

import android.content.Context

object Adjust {
    @JvmStatic
    fun processDeeplink(deeplink: AdjustDeeplink, context: Context) {}
}
