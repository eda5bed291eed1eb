/*
 * Loads the nitrodeviceinfo native library through initializeNative, logging before and after, and
 * reports any load failure before rethrowing it to the caller.
 */
package com.jalderix.nitro.nitrodeviceinfo

import android.util.Log
import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

import io.sentry.android.core.SentryLogcatAdapter

@Keep
@DoNotStrip
class nitrodeviceinfoOnLoad {
  companion object {
    private const val TAG = "nitrodeviceinfoOnLoad"
    private var didLoad = false
    @DoNotStrip
    @Keep
    @JvmStatic
    fun initializeNative() {
      // The flag turns true only after a successful load, so after a failure a later call tries
      // the load again.
      if (didLoad) return
      try {
        Log.i(TAG, "Loading nitrodeviceinfo C++ library...")
        System.loadLibrary("nitrodeviceinfo")
        Log.i(TAG, "Successfully loaded nitrodeviceinfo C++ library!")
        didLoad = true
      } catch (e: Error) {
        SentryLogcatAdapter.e(TAG, "Failed to load nitrodeviceinfo C++ library! Is it properly installed and linked? " +
                    "Is the name correct? (see `CMakeLists.txt`, at `add_library(...)`)", e)
        throw e
      }
    }
  }
}
