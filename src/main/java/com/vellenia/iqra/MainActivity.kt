package com.vellenia.iqra

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustDeeplink
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate
import com.zoontek.rnbootsplash.RNBootSplash

class MainActivity : ReactActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
          // Make the status bar transparent for edge-to-edge
          window.statusBarColor = Color.TRANSPARENT
          // For API 26 and below, keep a dark navigation bar
          // For API 27+, use a transparent navigation bar
          if (Build.VERSION.SDK_INT <= 26) {
            window.navigationBarColor = Color.parseColor("#50000000") // Dark semi-transparent
          } else {
            window.navigationBarColor = Color.TRANSPARENT
          }
          if (Build.VERSION.SDK_INT >= 28) {
            val attrs = window.attributes
            // Lets content extend into the display cutout on the short edges.
            attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = attrs
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
          }

          // Enable edge-to-edge for Android 11+ and make content render behind system bars
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false)
          } else {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = (
              View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
              )
          }

          RNBootSplash.init(this, R.style.BootTheme)  // initialize the splash screen
          // Passing null discards saved instance state, so views are always rebuilt fresh rather
          // than restored.
          super.onCreate(null) // called after RNBootSplash.init

          // data is null when launched without a link; it is still forwarded.
          val deepl: Uri? = intent.data
          Adjust.processDeeplink(AdjustDeeplink(deepl), applicationContext)
    }

    override fun onNewIntent(intent: Intent) {
          super.onNewIntent(intent)
          // Replaces the stored intent so later getIntent calls see this deep link, not the launch
          // one.
          setIntent(intent)
          val deepl: Uri? = intent.data
          Adjust.processDeeplink(AdjustDeeplink(deepl), applicationContext)
    }

    /**
     * Returns the name of the main component registered from JavaScript. This is used to schedule
     * rendering of the component.
     */
    override fun getMainComponentName(): String = "Zenvovo"

    /**
     * Returns the instance of the [ReactActivityDelegate]. We use [DefaultReactActivityDelegate]
     * which allows you to enable New Architecture with a single boolean flags [fabricEnabled]
     */
    override fun createReactActivityDelegate(): ReactActivityDelegate =
        DefaultReactActivityDelegate(this, mainComponentName, DefaultNewArchitectureEntryPoint.fabricEnabled)
}
