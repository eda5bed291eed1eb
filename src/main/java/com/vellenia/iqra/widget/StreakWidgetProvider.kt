/*
 * Renders the streak widgets into RemoteViews, in a medium and a small size, from
 * StreakWidgetData. Both providers' onUpdate route through updateWidget. updateWidget reads the
 * data, builds the size-specific views, then sets layout direction, content description and the
 * deep-link click on the root before pushing to AppWidgetManager. refreshAll sends
 * ACTION_APPWIDGET_UPDATE to each provider that has instances, which leads back into each
 * provider's onUpdate. onEnabled schedules the midnight alarm. onDisabled cancels it only when
 * neither size has an instance left.
 */
package com.vellenia.iqra.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RemoteViews
import androidx.core.content.ContextCompat
import com.jalderix.nitro.zenvovo.AndroidWidgetProvider
import com.jalderix.nitro.zenvovo.WidgetAnalyticsDeepLink
import com.jalderix.nitro.zenvovo.WidgetUtils
import com.vellenia.iqra.R

class StreakWidgetProvider : AppWidgetProvider() {
  override fun onUpdate(
    context: Context,
    appWidgetManager: AppWidgetManager,
    appWidgetIds: IntArray
  ) {
    // This provider always renders the medium layout.
    appWidgetIds.forEach { appWidgetId ->
      updateWidget(context, appWidgetManager, appWidgetId, AndroidWidgetProvider.STREAK_MEDIUM)
    }
  }

  override fun onEnabled(context: Context) {
    super.onEnabled(context)
    StreakWidgetAlarmScheduler.schedule(context)
  }

  override fun onDisabled(context: Context) {
    super.onDisabled(context)
    // The small provider may still have instances, so the shared alarm is kept until no streak
    // widget of either size remains.
    if (!anyInstalled(context)) {
      StreakWidgetAlarmScheduler.cancel(context)
    }
  }

  companion object {
    private const val STREAK_DEEP_LINK = "zenvovo://quran"
    /**
     * refreshAll and anyInstalled both iterate this list, so any further streak provider must be
     * listed here to be refreshed and to keep the alarm alive.
     */
    private val STREAK_PROVIDERS: List<Class<out AppWidgetProvider>> = listOf(
      StreakWidgetProvider::class.java,
      StreakWidgetSmallProvider::class.java
    )

    fun refreshAll(context: Context) {
      val appWidgetManager = AppWidgetManager.getInstance(context)
      STREAK_PROVIDERS.forEach { providerClass ->
        val componentName = ComponentName(context, providerClass)
        val appWidgetIds = appWidgetManager.getAppWidgetIds(componentName)
        // Providers with no placed instances get no broadcast.
        if (appWidgetIds.isEmpty()) return@forEach
        context.sendBroadcast(
          Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).apply {
            // An explicit component delivers the update only to this provider.
            this.component = componentName
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds)
          }
        )
      }
    }

    fun anyInstalled(context: Context): Boolean {
      val appWidgetManager = AppWidgetManager.getInstance(context)
      return STREAK_PROVIDERS.any { providerClass ->
        appWidgetManager.getAppWidgetIds(ComponentName(context, providerClass)).isNotEmpty()
      }
    }

    fun updateWidget(
      context: Context,
      appWidgetManager: AppWidgetManager,
      appWidgetId: Int,
      provider: AndroidWidgetProvider
    ) {
      val data = StreakWidgetData.read(context)
      // Any provider other than STREAK_SMALL gets the medium layout.
      val isSmall = provider == AndroidWidgetProvider.STREAK_SMALL
      val views = if (isSmall) buildSmallViews(context, data) else buildMediumViews(context, data)
      val rootId = if (isSmall) R.id.widget_streak_small_root else R.id.widget_streak_root

      // View.setLayoutDirection takes 1 for RTL and 0 for LTR.
      views.setInt(rootId, "setLayoutDirection", if (data.isRtl) 1 else 0)
      // Logged-out widgets announce the sign-in prompt instead of the streak label.
      views.setContentDescription(rootId, if (data.isLoggedOut) data.signInText else data.accessoryLabel)

      val deepLinkUrl = WidgetAnalyticsDeepLink.build(
        STREAK_DEEP_LINK,
        provider.analyticsSource,
        "content",
        provider.layoutFamily
      )
      views.setOnClickPendingIntent(
        rootId,
        WidgetUtils.buildDeepLinkPendingIntent(context, deepLinkUrl, appWidgetId)
      )

      appWidgetManager.updateAppWidget(appWidgetId, views)
    }

    private fun buildMediumViews(context: Context, data: StreakWidgetData): RemoteViews {
      val isUrdu = data.locale == "ur"
      val layoutResId = if (isUrdu) R.layout.widget_streak_urdu else R.layout.widget_streak
      val views = RemoteViews(context.packageName, layoutResId)
      views.setTextViewText(R.id.widget_streak_title, data.title)
      views.setTextViewText(R.id.widget_streak_count, data.countText)
      views.setTextViewText(R.id.widget_streak_longest_label, data.longestLabel)
      views.setTextViewText(R.id.widget_streak_longest_count, data.longestCountText)
      // The medium ring is 45 dp; the small one is 58 dp.
      views.setImageViewBitmap(R.id.widget_streak_ring, StreakWidgetGraphics.progressRing(context, data.displayStreak, 45))
      setFlameColor(context, views, R.id.widget_streak_flame, data)

      // Clears the days container so it holds only the tiles added in the loop below.
      views.removeAllViews(R.id.widget_streak_days)
      data.days.forEachIndexed { index, day ->
        val dayViews = RemoteViews(
          context.packageName,
          if (day.isToday) {
            if (isUrdu) R.layout.widget_streak_day_today_urdu else R.layout.widget_streak_day_today
          } else {
            if (isUrdu) R.layout.widget_streak_day_urdu else R.layout.widget_streak_day
          }
        )
        dayViews.setTextViewText(R.id.widget_streak_day_label, day.label)
        dayViews.setImageViewResource(R.id.widget_streak_day_tile, StreakWidgetGraphics.tileResource(day.mode, day.isToday))
        // Connectors link adjacent completed days. getOrNull returns null past either end, so the
        // first day has no start connector and the last has no end connector. Example: for
        // Completed, Completed, Empty, day 0 shows only its end connector and day 1 only its
        // start.
        val showStart = day.mode.isCompleted && data.days.getOrNull(index - 1)?.mode?.isCompleted == true
        val showEnd = day.mode.isCompleted && data.days.getOrNull(index + 1)?.mode?.isCompleted == true
        // INVISIBLE rather than GONE keeps the connector space, so the tiles stay aligned.
        dayViews.setViewVisibility(R.id.widget_streak_day_connector_start, if (showStart) View.VISIBLE else View.INVISIBLE)
        dayViews.setViewVisibility(R.id.widget_streak_day_connector_end, if (showEnd) View.VISIBLE else View.INVISIBLE)
        views.addView(R.id.widget_streak_days, dayViews)
      }

      // The longest-streak row is hidden only when both its label and its count are empty.
      views.setViewVisibility(
        R.id.widget_streak_longest,
        if (data.longestLabel.isEmpty() && data.longestCountText.isEmpty()) View.GONE else View.VISIBLE
      )
      setSignedOutState(views, R.id.widget_streak_signed_out_overlay, R.id.widget_streak_sign_in, data)
      return views
    }

    private fun buildSmallViews(context: Context, data: StreakWidgetData): RemoteViews {
      val layoutResId = if (data.locale == "ur") R.layout.widget_streak_small_urdu else R.layout.widget_streak_small
      val views = RemoteViews(context.packageName, layoutResId)
      views.setTextViewText(R.id.widget_streak_small_title, data.title)
      views.setTextViewText(R.id.widget_streak_small_count, data.countText)
      views.setTextViewText(R.id.widget_streak_small_longest_label, data.longestLabel)
      views.setTextViewText(R.id.widget_streak_small_longest_count, data.longestCountText)
      views.setViewVisibility(
        R.id.widget_streak_small_longest,
        if (data.longestLabel.isEmpty() && data.longestCountText.isEmpty()) View.GONE else View.VISIBLE
      )
      views.setImageViewBitmap(R.id.widget_streak_small_ring, StreakWidgetGraphics.progressRing(context, data.displayStreak, 58))
      setFlameColor(context, views, R.id.widget_streak_small_flame, data)
      setSignedOutState(views, R.id.widget_streak_small_signed_out_overlay, R.id.widget_streak_small_sign_in, data)
      return views
    }

    /**
     * The flame uses the active colour only when the streak is positive and there was a session
     * today; otherwise it uses the inactive colour.
     */
    private fun setFlameColor(context: Context, views: RemoteViews, viewId: Int, data: StreakWidgetData) {
      val flameColor = ContextCompat.getColor(
        context,
        if (data.displayStreak > 0 && data.hasSessionToday) R.color.widget_streak_flame else R.color.widget_streak_inactive
      )
      // Tints the flame image through ImageView.setColorFilter.
      views.setInt(viewId, "setColorFilter", flameColor)
    }

    private fun setSignedOutState(
      views: RemoteViews,
      overlayId: Int,
      textId: Int,
      data: StreakWidgetData
    ) {
      // The sign-in text is set even when the overlay is hidden.
      views.setViewVisibility(overlayId, if (data.isLoggedOut) View.VISIBLE else View.GONE)
      views.setTextViewText(textId, data.signInText)
    }
  }
}
