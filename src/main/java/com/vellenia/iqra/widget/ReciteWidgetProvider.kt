/*
 * Builds a one-tap widget whose whole surface opens the recite screen through a deep link.
 * onUpdate passes each widget id to updateWidget, which binds one shared deep link to the root
 * view and pushes fresh RemoteViews.
 */
package com.vellenia.iqra.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.widget.RemoteViews
import com.jalderix.nitro.zenvovo.AndroidWidgetProvider
import com.jalderix.nitro.zenvovo.WidgetAnalyticsDeepLink
import com.jalderix.nitro.zenvovo.WidgetUtils
import com.vellenia.iqra.R

class ReciteWidgetProvider : AppWidgetProvider() {

  override fun onUpdate(
    context: Context,
    appWidgetManager: AppWidgetManager,
    appWidgetIds: IntArray
  ) {
    for (appWidgetId in appWidgetIds) {
      updateWidget(context, appWidgetManager, appWidgetId)
    }
  }

  private fun updateWidget(
    context: Context,
    appWidgetManager: AppWidgetManager,
    appWidgetId: Int
  ) {
    val views = RemoteViews(context.packageName, R.layout.widget_recite)
    views.setOnClickPendingIntent(
      R.id.widget_recite_root,
      WidgetUtils.buildDeepLinkPendingIntent(context, RECITE_DEEP_LINK, appWidgetId)
    )
    appWidgetManager.updateAppWidget(appWidgetId, views)
  }

  companion object {
    /**
     * Built once, when the companion is first loaded, and shared by every widget, because its
     * route, source and control never depend on the id.
     */
    private val RECITE_DEEP_LINK = WidgetAnalyticsDeepLink.build(
      route = "zenvovo://recite",
      source = AndroidWidgetProvider.RECITE.analyticsSource,
      control = "recite",
      family = AndroidWidgetProvider.RECITE.layoutFamily
    )
  }
}
