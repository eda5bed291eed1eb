/*
 * Loads the NitroZenvovo native library through a static entry point, skipping repeat calls after
 * success and logging failures via Sentry before rethrowing them.
 */
package com.jalderix.nitro.zenvovo

import android.util.Log
import com.facebook.proguard.annotations.DoNotStrip
import io.sentry.android.core.SentryLogcatAdapter

@DoNotStrip
class NitroZenvovoOnLoad {
  companion object {
    private const val TAG = "NitroZenvovoOnLoad"
    /**
     * Set only after loadLibrary returns, so a failed load leaves it false and a later call tries
     * again.
     */
    private var didLoad = false
    @Suppress("KotlinJniMissingFunction")
    @JvmStatic
    @DoNotStrip
    fun initializeNative() {
      if (didLoad) return
      try {
        Log.i(TAG, "Loading NitroZenvovo C++ library...")
        System.loadLibrary("NitroZenvovo")
        Log.i(TAG, "Successfully loaded NitroZenvovo C++ library!")
        didLoad = true
      } catch (e: Error) {
        SentryLogcatAdapter.e(TAG, "Failed to load NitroZenvovo C++ library! Is it properly installed and linked? " +
                    "Is the name correct? (see `CMakeLists.txt`, at `add_library(...)`)", e)
        // Rethrown so callers see the load failure instead of continuing without the native code.
        throw e
      }
    }
  }
}
