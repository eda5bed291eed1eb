/*
 * Reports the platform name as "Android" plus the device's SDK level, e.g. "Android 34".
 */
package ai.zenvovo.shared

import android.os.Build

class AndroidPlatform : Platform {
    override val name: String = "Android ${Build.VERSION.SDK_INT}"
}
