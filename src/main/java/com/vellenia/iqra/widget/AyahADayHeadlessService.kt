package com.vellenia.iqra.widget

import android.content.Intent
import com.facebook.react.HeadlessJsTaskService
import com.facebook.react.bridge.Arguments
import com.facebook.react.jstasks.HeadlessJsTaskConfig

/**
 * HeadlessJS service that runs in the background to regenerate widget images.
 * Started by AyahADayMidnightReceiver when the midnight alarm fires.
 */
class AyahADayHeadlessService : HeadlessJsTaskService() {

  companion object {
    private const val TASK_NAME = "AyahADayWidgetRefresh"
    private const val TIMEOUT_MS = 30_000L // 30 seconds
  }

  /**
   * The task gets an empty argument map, is stopped after TIMEOUT_MS, and the final true lets it
   * run while the app is in the foreground.
   */
  override fun getTaskConfig(intent: Intent?): HeadlessJsTaskConfig? {
    return HeadlessJsTaskConfig(
      TASK_NAME,
      Arguments.createMap(),
      TIMEOUT_MS,
      true, // allowed in foreground
    )
  }
}
