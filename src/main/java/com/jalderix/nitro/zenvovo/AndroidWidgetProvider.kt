/*
 * Maps each home-screen widget provider class to its widget key, layout family and analytics
 * source, and works out which layout families the placed widgets of a provider use.
 * installedFamilies asks AppWidgetManager for the ids placed for the provider's component and
 * resolves each one through familyFor. Every entry except MODE_SELECTION has a fixed family;
 * MODE_SELECTION picks its family from the size options of each placed widget.
 */
package com.jalderix.nitro.zenvovo

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.os.Bundle

enum class AndroidWidgetProvider(
  val className: String,
  val widgetKey: WidgetKey,
  val layoutFamily: WidgetFamily,
  val analyticsSource: String,
) {
  AYAH_A_DAY(
    className = "com.vellenia.iqra.widget.AyahADayWidgetProvider",
    widgetKey = WidgetKey.AYAH_A_DAY,
    layoutFamily = WidgetFamily.HOME_MEDIUM,
    analyticsSource = "ayah-a-day-widget"
  ),
  SEARCH(
    className = "com.vellenia.iqra.widget.SearchWidgetProvider",
    widgetKey = WidgetKey.SEARCH,
    layoutFamily = WidgetFamily.HOME_SMALL,
    analyticsSource = "search-widget"
  ),
  RECITE(
    className = "com.vellenia.iqra.widget.ReciteWidgetProvider",
    widgetKey = WidgetKey.RECITE,
    layoutFamily = WidgetFamily.HOME_SMALL,
    analyticsSource = "recite-widget"
  ),
  MODE_SELECTION(
    className = "com.vellenia.iqra.widget.ModeSelectionWidgetProvider",
    widgetKey = WidgetKey.MODE_SELECTION,
    layoutFamily = WidgetFamily.HOME_SMALL,
    analyticsSource = "mode-selection-widget"
  ),
  MULTI_MODE(
    className = "com.vellenia.iqra.widget.MultiModeWidgetProvider",
    widgetKey = WidgetKey.MULTI_MODE,
    layoutFamily = WidgetFamily.HOME_MEDIUM,
    analyticsSource = "multi-mode-widget"
  ),
  /**
   * STREAK_MEDIUM and STREAK_SMALL share the STREAK key and analytics source and differ only in
   * provider class and family, so a key alone does not pick one entry.
   */
  STREAK_MEDIUM(
    className = "com.vellenia.iqra.widget.StreakWidgetProvider",
    widgetKey = WidgetKey.STREAK,
    layoutFamily = WidgetFamily.HOME_MEDIUM,
    analyticsSource = "streak-widget"
  ),
  STREAK_SMALL(
    className = "com.vellenia.iqra.widget.StreakWidgetSmallProvider",
    widgetKey = WidgetKey.STREAK,
    layoutFamily = WidgetFamily.HOME_SMALL,
    analyticsSource = "streak-widget"
  );

  /**
   * Returns one family per placed widget, in the order the manager gives the ids, so repeats are
   * possible and an empty list means none are placed.
   */
  fun installedFamilies(
    context: Context,
    appWidgetManager: AppWidgetManager
  ): List<WidgetFamily> =
    appWidgetManager
      .getAppWidgetIds(ComponentName(context, className))
      .map { appWidgetId -> familyFor(appWidgetManager, appWidgetId) }

  fun familyFor(
    appWidgetManager: AppWidgetManager,
    appWidgetId: Int
  ): WidgetFamily {
    if (this != MODE_SELECTION) {
      return layoutFamily
    }

    return familyFor(appWidgetManager.getAppWidgetOptions(appWidgetId))
  }

  fun familyFor(options: Bundle): WidgetFamily {
    if (this != MODE_SELECTION) {
      return layoutFamily
    }

    // Absent size keys read as 0, which falls to HOME_SMALL. Height is the larger of min and max
    // height: width 250 with heights 100 and 120 gives 120, meets both limits and yields
    // HOME_RESPONSIVE, while width 200 yields HOME_SMALL at any height.
    val minWidthDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH)
    val heightDp = maxOf(
      options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT),
      options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT)
    )

    return if (
      minWidthDp >= MODE_SELECTION_MEDIUM_MIN_WIDTH_DP &&
      heightDp >= MODE_SELECTION_MEDIUM_MIN_HEIGHT_DP
    ) {
      WidgetFamily.HOME_RESPONSIVE
    } else {
      WidgetFamily.HOME_SMALL
    }
  }

  companion object {
    private const val MODE_SELECTION_MEDIUM_MIN_WIDTH_DP = 240
    private const val MODE_SELECTION_MEDIUM_MIN_HEIGHT_DP = 110
  }
}
