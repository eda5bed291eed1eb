// Stand-in for react-native-bootsplash (it draws the splash until JS hides it; no JS runs here):
// the activity takes the splash theme it is given.
package com.zoontek.rnbootsplash

import android.app.Activity
import androidx.annotation.StyleRes

object RNBootSplash {
    @JvmStatic
    fun init(activity: Activity, @StyleRes themeResId: Int) {
        activity.setTheme(themeResId)
    }
}
