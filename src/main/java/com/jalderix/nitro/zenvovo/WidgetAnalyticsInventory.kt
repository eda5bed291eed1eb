/*
 * Builds a WidgetAnalyticsSnapshot in three steps. It asks each AndroidWidgetProvider for its
 * installed families, groups them by WidgetKey, then counts each family per key.
 */
package com.jalderix.nitro.zenvovo

import android.appwidget.AppWidgetManager
import android.content.Context

object WidgetAnalyticsInventory {
  fun snapshot(context: Context): WidgetAnalyticsSnapshot {
    val appWidgetManager = AppWidgetManager.getInstance(context)
    val instances =
      AndroidWidgetProvider.entries.flatMap { provider ->
        provider.installedFamilies(context, appWidgetManager).map { family -> provider.widgetKey to family }
      }
    // Providers that share a widgetKey merge into one family list here.
    val familiesByWidget = instances.groupBy({ it.first }, { it.second })
    val inventory =
      WidgetKey.entries.map { widgetKey ->
        val families = familiesByWidget[widgetKey].orEmpty()
        WidgetInstallationState(
          widgetKey = widgetKey,
          instanceCount = families.size.toDouble(),
          configurations =
            families
              .groupingBy { it }
              .eachCount()
              .entries
              .sortedBy { it.key.ordinal }
              .map { WidgetFamilyCount(it.key, it.value.toDouble()) }
              .toTypedArray(),
        )
      }
    return WidgetAnalyticsSnapshot(inventory.toTypedArray())
  }
}
