/*
 * Builds a home-screen widget with four buttons (listen, search, spot testing, recite), each
 * opening its own deep link with analytics parameters added. Both onUpdate and
 * onAppWidgetOptionsChanged go through updateWidget, which derives the widget family from the
 * options bundle, picks the layout for that family, binds every button through bindMode and then
 * pushes the finished views to the AppWidgetManager.
 */
package com.vellenia.iqra.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.os.Bundle
import android.widget.RemoteViews
import com.jalderix.nitro.zenvovo.AndroidWidgetProvider
import com.jalderix.nitro.zenvovo.WidgetAnalyticsDeepLink
import com.jalderix.nitro.zenvovo.WidgetFamily
import com.jalderix.nitro.zenvovo.WidgetUtils
import com.vellenia.iqra.R

class ModeSelectionWidgetProvider : AppWidgetProvider() {

  companion object {
    private const val LISTEN_ROUTE = "zenvovo://listen"
    private const val SEARCH_ROUTE = "zenvovo://search"
    private const val SPOT_TESTING_ROUTE = "zenvovo://spot-test"
    private const val RECITE_ROUTE = "zenvovo://recite"

    /**
     * Request codes are appWidgetId * 10 + offset, with offsets 1 to 4, so each button of each
     * widget gets its own code: widget 7 gives 71 to 74. Offsets must stay below 10, or they would
     * collide with the next widget's codes.
     */
    private const val REQUEST_CODE_MULTIPLIER = 10
  }

  override fun onUpdate(
    context: Context,
    appWidgetManager: AppWidgetManager,
    appWidgetIds: IntArray,
  ) {
    for (appWidgetId in appWidgetIds) {
      updateWidget(context, appWidgetManager, appWidgetId)
    }
  }

  override fun onAppWidgetOptionsChanged(
    context: Context,
    appWidgetManager: AppWidgetManager,
    appWidgetId: Int,
    newOptions: Bundle,
  ) {
    super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
    // The new bundle is passed in because a resize can change the family and therefore the layout.
    updateWidget(context, appWidgetManager, appWidgetId, newOptions)
  }

  /**
   * When called from onUpdate, options defaults to the bundle currently stored for this widget.
   */
  private fun updateWidget(
    context: Context,
    appWidgetManager: AppWidgetManager,
    appWidgetId: Int,
    options: Bundle = appWidgetManager.getAppWidgetOptions(appWidgetId),
  ) {
    val family = AndroidWidgetProvider.MODE_SELECTION.familyFor(options)
    // Only HOME_RESPONSIVE gets the full layout; every other family falls back to the small one.
    val layout = if (family == WidgetFamily.HOME_RESPONSIVE) {
      R.layout.widget_mode_selection
    } else {
      R.layout.widget_mode_selection_small
    }
    val views = RemoteViews(context.packageName, layout)

    // Build pending intents for each button
    bindMode(context, views, appWidgetId, R.id.widget_mode_listen, LISTEN_ROUTE, "listen", family, 1)
    bindMode(context, views, appWidgetId, R.id.widget_mode_search, SEARCH_ROUTE, "search", family, 2)
    bindMode(
      context,
      views,
      appWidgetId,
      R.id.widget_mode_spot_testing,
      SPOT_TESTING_ROUTE,
      "spot-testing",
      family,
      3,
    )
    bindMode(context, views, appWidgetId, R.id.widget_mode_recite, RECITE_ROUTE, "recite", family, 4)

    appWidgetManager.updateAppWidget(appWidgetId, views)
  }

  private fun bindMode(
    context: Context,
    views: RemoteViews,
    appWidgetId: Int,
    viewId: Int,
    route: String,
    control: String,
    family: WidgetFamily,
    requestCodeOffset: Int,
  ) {
    // The family is also written into the analytics link, so the reported layout matches the one
    // chosen above.
    views.setOnClickPendingIntent(
      viewId,
      WidgetUtils.buildDeepLinkPendingIntent(
        context,
        WidgetAnalyticsDeepLink.build(
          route,
          AndroidWidgetProvider.MODE_SELECTION.analyticsSource,
          control,
          family,
        ),
        appWidgetId * REQUEST_CODE_MULTIPLIER + requestCodeOffset,
      ),
    )
  }
}
