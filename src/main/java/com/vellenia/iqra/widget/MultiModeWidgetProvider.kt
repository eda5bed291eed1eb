/*
 * Builds a home-screen widget with a search field and five shortcut buttons, each opening an
 * in-app deep link. onUpdate sends every requested widget id through updateWidget. updateWidget
 * fills a fresh RemoteViews with the text and layout direction from MultiModeWidgetCopy, then
 * calls bindShortcut once per control to attach a click PendingIntent, and finally pushes the
 * views to the AppWidgetManager.
 */
package com.vellenia.iqra.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.view.View
import android.widget.RemoteViews
import com.jalderix.nitro.zenvovo.AndroidWidgetProvider
import com.jalderix.nitro.zenvovo.WidgetAnalyticsDeepLink
import com.jalderix.nitro.zenvovo.WidgetUtils
import com.vellenia.iqra.R

class MultiModeWidgetProvider : AppWidgetProvider() {

  override fun onUpdate(
    context: Context,
    appWidgetManager: AppWidgetManager,
    appWidgetIds: IntArray
  ) {
    // Each id is rebuilt from scratch, so nothing carries over between ids, and an empty array
    // updates nothing.
    for (appWidgetId in appWidgetIds) {
      updateWidget(context, appWidgetManager, appWidgetId)
    }
  }

  private fun updateWidget(
    context: Context,
    appWidgetManager: AppWidgetManager,
    appWidgetId: Int
  ) {
    val views = RemoteViews(context.packageName, R.layout.widget_multi_mode)

    val copy = MultiModeWidgetCopy.current(context)
    // Calls setLayoutDirection on the root by name through RemoteViews, so the whole row mirrors
    // for right-to-left copy.
    views.setInt(
      R.id.widget_multi_mode_root,
      "setLayoutDirection",
      if (copy.isRtl) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR
    )
    views.setTextViewText(R.id.widget_multi_mode_search_placeholder, copy.searchPlaceholder)
    views.setContentDescription(R.id.widget_multi_mode_search_field, copy.navigateWithText)
    views.setContentDescription(R.id.widget_multi_mode_surah, copy.surah)
    views.setContentDescription(R.id.widget_multi_mode_search, copy.search)
    views.setContentDescription(R.id.widget_multi_mode_listen, copy.listen)
    views.setContentDescription(R.id.widget_multi_mode_spot_testing, copy.spotTesting)
    views.setContentDescription(R.id.widget_multi_mode_recite, copy.recite)

    // Offsets 1 to 6 are distinct, so each control on a widget gets its own request code; the
    // control string names the tapped element in the analytics link.
    bindShortcut(context, views, appWidgetId, R.id.widget_multi_mode_search_field, SEARCH_FIELD_ROUTE, "search-field", 1)
    bindShortcut(context, views, appWidgetId, R.id.widget_multi_mode_surah, SURAH_SELECTOR_ROUTE, "surah-selector", 2)
    bindShortcut(context, views, appWidgetId, R.id.widget_multi_mode_search, SEARCH_SHORTCUT_ROUTE, "search-shortcut", 3)
    bindShortcut(context, views, appWidgetId, R.id.widget_multi_mode_listen, LISTEN_ROUTE, "listen", 4)
    bindShortcut(context, views, appWidgetId, R.id.widget_multi_mode_spot_testing, SPOT_TESTING_ROUTE, "spot-testing", 5)
    bindShortcut(context, views, appWidgetId, R.id.widget_multi_mode_recite, RECITE_ROUTE, "recite", 6)

    // This replaces the widget's whole view set, so every text and click target must already be
    // set above.
    appWidgetManager.updateAppWidget(appWidgetId, views)
  }

  private fun bindShortcut(
    context: Context,
    views: RemoteViews,
    appWidgetId: Int,
    viewId: Int,
    route: String,
    control: String,
    requestCodeOffset: Int
  ) {
    views.setOnClickPendingIntent(
      viewId,
      WidgetUtils.buildDeepLinkPendingIntent(
        context = context,
        deepLink = WidgetAnalyticsDeepLink.build(
          route = route,
          source = AndroidWidgetProvider.MULTI_MODE.analyticsSource,
          control = control,
          family = AndroidWidgetProvider.MULTI_MODE.layoutFamily
        ),
        requestCode = (appWidgetId * REQUEST_CODE_MULTIPLIER) + requestCodeOffset
      )
    )
  }

  companion object {

    private const val SEARCH_FIELD_ROUTE = "zenvovo://search"
    private const val SURAH_SELECTOR_ROUTE = "zenvovo://quran?openSurahSelector=true"
    private const val SEARCH_SHORTCUT_ROUTE = "zenvovo://search?autoVoiceSearch=true"
    private const val LISTEN_ROUTE = "zenvovo://listen"
    private const val SPOT_TESTING_ROUTE = "zenvovo://spot-test"
    private const val RECITE_ROUTE = "zenvovo://recite"
    private const val REQUEST_CODE_MULTIPLIER = 10
  }
}
