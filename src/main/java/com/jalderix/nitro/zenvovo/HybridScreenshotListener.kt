/*
 * Passes Android 14+ screen-capture events to a listener set from JavaScript.
 * setOnScreenshotListener stores the listener and subscribes to React host lifecycle events on the
 * UI thread. onHostResume registers a ScreenCaptureCallback on the current activity, and pause or
 * destroy removes it. registeredActivity and captureCallback hold the single active registration
 * so that unregister can undo it.
 */
package com.jalderix.nitro.zenvovo

import android.app.Activity
import android.os.Build

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.UiThreadUtil
import com.jalderix.nitro.NitroModules

@DoNotStrip
@Keep
class HybridScreenshotListener() : HybridScreenshotListenerSpec(), LifecycleEventListener {
  private var onScreenshot: (() -> Unit)? = null
  private var registeredActivity: Activity? = null
  private var captureCallback: Activity.ScreenCaptureCallback? = null

  override fun setOnScreenshotListener(listener: (() -> Unit)?) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
      return
    }

    val reactContext = NitroModules.applicationContext ?: return

    UiThreadUtil.runOnUiThread {
      onScreenshot = listener
      // Removing before adding stops a second subscription from stacking up when the listener is
      // replaced.
      reactContext.removeLifecycleEventListener(this)
      if (listener == null) {
        unregister()
        return@runOnUiThread
      }

      // The callback is not registered here; that waits for the next onHostResume.
      reactContext.addLifecycleEventListener(this)
    }
  }

  override fun onHostResume() {
    register()
  }

  override fun onHostPause() {
    unregister()
  }

  override fun onHostDestroy() {
    unregister()
  }

  private fun register() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
      return
    }

    val reactContext = NitroModules.applicationContext ?: return
    val activity = reactContext.currentActivity ?: return

    // A resume on the same activity returns here, so no duplicate callback is added.
    if (registeredActivity === activity) {
      return
    }

    unregister()

    val callback = Activity.ScreenCaptureCallback {
      // onScreenshot is read when a capture happens, so a replaced listener takes effect without
      // registering again.
      onScreenshot?.invoke()
    }

    activity.registerScreenCaptureCallback(activity.mainExecutor, callback)
    registeredActivity = activity
    captureCallback = callback
  }

  private fun unregister() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
      return
    }

    val activity = registeredActivity
    val callback = captureCallback

    if (activity != null && callback != null) {
      activity.unregisterScreenCaptureCallback(callback)
    }

    registeredActivity = null
    captureCallback = null
  }
}
