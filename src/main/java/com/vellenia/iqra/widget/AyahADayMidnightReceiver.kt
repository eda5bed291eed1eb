package com.vellenia.iqra.widget

import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.util.Log
import com.facebook.react.HeadlessJsTaskService
import io.sentry.android.core.SentryLogcatAdapter

/**
 * BroadcastReceiver triggered by AlarmManager at midnight.
 * Refreshes the widget and starts HeadlessJS task to regenerate images.
 */
class AyahADayMidnightReceiver : BroadcastReceiver() {

  companion object {
    private const val TAG = "AyahADayMidnight"
  }

  override fun onReceive(context: Context, intent: Intent?) {
    Log.d(TAG, "Midnight alarm fired")

    // 1. Tell the widget to redraw with cached data
    val appWidgetManager = AppWidgetManager.getInstance(context)
    val componentName = ComponentName(context, AyahADayWidgetProvider::class.java)
    val widgetIds = appWidgetManager.getAppWidgetIds(componentName)

    // With no placed widgets the redraw is skipped, but the next alarm is still scheduled and the
    // images are still regenerated.
    if (widgetIds.isNotEmpty()) {
      val updateIntent = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).apply {
        component = componentName
        putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds)
      }
      context.sendBroadcast(updateIntent)
    }

    // 2. Schedule next midnight alarm
    AyahADayAlarmScheduler.scheduleNextMidnight(context)

    // 3. Start HeadlessJS service to regenerate images
    Log.d(TAG, "Starting HeadlessJS task to regenerate images")
    try {
      // The wake lock is taken before the service starts, so the device stays awake until the
      // HeadlessJS task begins.
      HeadlessJsTaskService.acquireWakeLockNow(context)
      context.startService(Intent(context, AyahADayHeadlessService::class.java))
    } catch (e: Exception) {
      SentryLogcatAdapter.e(TAG, "Failed to start HeadlessJS service", e)
    }
  }
}
