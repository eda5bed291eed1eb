/*
 * Appends widget analytics query parameters to a route string and returns the resulting URI text.
 */
package com.jalderix.nitro.zenvovo

import android.net.Uri

object WidgetAnalyticsDeepLink {
  /**
   * The new parameters follow any query already in the route, and Uri.Builder encodes their
   * values. For example, build("x", "s", "c", HOME_SMALL) gives
   * x?source=s&widget_control=c&widget_family=home_small.
   */
  fun build(route: String, source: String, control: String, family: WidgetFamily): String =
    Uri.parse(route).buildUpon()
      .appendQueryParameter("source", source)
      .appendQueryParameter("widget_control", control)
      .appendQueryParameter("widget_family", analyticsValue(family))
      .build()
      .toString()

  private fun analyticsValue(family: WidgetFamily): String =
    when (family) {
      WidgetFamily.HOME_SMALL -> "home_small"
      WidgetFamily.HOME_MEDIUM -> "home_medium"
      WidgetFamily.HOME_RESPONSIVE -> "home_responsive"
      WidgetFamily.ACCESSORY_INLINE -> "accessory_inline"
      WidgetFamily.ACCESSORY_CIRCULAR -> "accessory_circular"
      WidgetFamily.ACCESSORY_RECTANGULAR -> "accessory_rectangular"
      WidgetFamily.UNKNOWN -> "unknown"
    }
}
