/*
 * Small streak widget. Each update renders through StreakWidgetProvider.updateWidget with
 * STREAK_SMALL. It shares the midnight alarm with the medium widget, cancelling the alarm only
 * when no instance of either size remains.
 */
package com.vellenia.iqra.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import com.jalderix.nitro.zenvovo.AndroidWidgetProvider

class StreakWidgetSmallProvider : AppWidgetProvider() {
  override fun onUpdate(
    context: Context,
    appWidgetManager: AppWidgetManager,
    appWidgetIds: IntArray
  ) {
    appWidgetIds.forEach { appWidgetId ->
      StreakWidgetProvider.updateWidget(context, appWidgetManager, appWidgetId, AndroidWidgetProvider.STREAK_SMALL)
    }
  }

  override fun onEnabled(context: Context) {
    super.onEnabled(context)
    StreakWidgetAlarmScheduler.schedule(context)
  }

  override fun onDisabled(context: Context) {
    super.onDisabled(context)
    if (!StreakWidgetProvider.anyInstalled(context)) {
      StreakWidgetAlarmScheduler.cancel(context)
    }
  }
}
