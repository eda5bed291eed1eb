package com.vellenia.iqra.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.view.View
import android.widget.RemoteViews
import com.jalderix.nitro.zenvovo.AndroidWidgetProvider
import com.jalderix.nitro.zenvovo.WidgetAnalyticsDeepLink
import com.jalderix.nitro.zenvovo.WidgetUtils
import com.vellenia.iqra.R
import io.sentry.android.core.SentryLogcatAdapter
import java.io.File

/**
 * Draws the Ayah-a-Day widget from images in filesDir. It reads the verse for the tap deep link
 * from the aad_widget_data preferences.
 */
class AyahADayWidgetProvider : AppWidgetProvider() {

  companion object {
    private const val TAG = "AyahADayWidget"

    /**
     * Set the widget preview shown in the launcher widget picker on API 35+ (Android 15).
     * Uses AppWidgetManager.setWidgetPreview(), which accepts RemoteViews, not Bitmap.
     */
    @JvmStatic
    fun updateGalleryPreview(context: Context) {
      // Below API 35 this returns without doing anything.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) return

      val todayStr = WidgetUtils.todayString()

      // Prefer today's date-keyed images, fall back to the undated ones
      val lightFile = File(context.filesDir, "aad_widget_${todayStr}_light.jpg")
        .takeIf { it.exists() } ?: File(context.filesDir, "aad_widget_light.jpg")
      val darkFile = File(context.filesDir, "aad_widget_${todayStr}_dark.jpg")
        .takeIf { it.exists() } ?: File(context.filesDir, "aad_widget_dark.jpg")

      // Both themes are required. If either file is missing, no preview is set.
      if (!lightFile.exists() || !darkFile.exists()) return

      val options = BitmapFactory.Options().apply {
        inPreferredConfig = Bitmap.Config.ARGB_8888
      }

      val lightBitmap = BitmapFactory.decodeFile(lightFile.absolutePath, options) ?: return
      // The decoded light bitmap is recycled before bailing out, so a failed dark decode leaves
      // nothing behind.
      val darkBitmap = BitmapFactory.decodeFile(darkFile.absolutePath, options) ?: run {
        lightBitmap.recycle()
        return
      }

      val lightScaled = WidgetUtils.scaleBitmap(lightBitmap)
      val darkScaled = WidgetUtils.scaleBitmap(darkBitmap)

      // Combine into one RemoteViews carrying both images; the layout shows the one for the
      // current theme, as in onUpdate.
      val pairedViews = RemoteViews(context.packageName, R.layout.widget_aad_medium).apply {
        setImageViewBitmap(R.id.widget_image_light, lightScaled)
        setImageViewBitmap(R.id.widget_image_dark, darkScaled)
        setViewVisibility(R.id.widget_placeholder, View.GONE)
      }

      try {
        val appWidgetManager = AppWidgetManager.getInstance(context)
        appWidgetManager.setWidgetPreview(
          ComponentName(context, AyahADayWidgetProvider::class.java),
          AppWidgetProviderInfo.WIDGET_CATEGORY_HOME_SCREEN,
          pairedViews,
        )
      } catch (e: Exception) {
        // A failed preview update is only logged. The scaled bitmaps are still recycled below.
        SentryLogcatAdapter.w(TAG, "setWidgetPreview failed: ${e::class.simpleName}: ${e.message}")
      }

      lightScaled.recycle()
      darkScaled.recycle()
    }
  }

  override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
    val todayStr = WidgetUtils.todayString()

    // Read verse info for deep link (date-keyed first, legacy fallback)
    val prefs = context.getSharedPreferences("aad_widget_data", Context.MODE_PRIVATE)
    // A stored value of 0 means there is no entry for today, so the undated key is read instead.
    // That key also defaults to 0.
    val surah = prefs.getInt("aad_surah_$todayStr", 0).takeIf { it > 0 }
      ?: prefs.getInt("aad_surah", 0)
    val ayah = prefs.getInt("aad_ayah_$todayStr", 0).takeIf { it > 0 }
      ?: prefs.getInt("aad_ayah", 0)

    // Date-keyed image files: when todayStr advances, the read keys change and
    // we fall back to the undated images.
    val lightFileName = "aad_widget_${todayStr}_light.jpg"
    val darkFileName = "aad_widget_${todayStr}_dark.jpg"

    val baseRoute = if (surah > 0 && ayah > 0) "zenvovo://ayah/$surah/$ayah" else "zenvovo://quran"

    val fillInAnalyticsUrl = WidgetAnalyticsDeepLink.build(
      baseRoute,
      AndroidWidgetProvider.AYAH_A_DAY.analyticsSource,
      "content",
      AndroidWidgetProvider.AYAH_A_DAY.layoutFamily,
    )

    for (appWidgetId in appWidgetIds) {
      val views = RemoteViews(context.packageName, R.layout.widget_aad_medium)

      val bitmapsToRecycle = mutableListOf<Bitmap>()

      // Try today's date-keyed images first, fall back to the undated images.
      val todayLightLoaded = loadBitmapInto(context, views, R.id.widget_image_light, lightFileName, bitmapsToRecycle)
      // Dark is only tried when today's light image loaded, so both images come from the same day.
      val todayDarkLoaded = todayLightLoaded && loadBitmapInto(
        context,
        views,
        R.id.widget_image_dark,
        darkFileName,
        bitmapsToRecycle,
      )
      // If today's pair is incomplete, the undated pair is loaded over it. archiveLoaded is true
      // only when today's pair or both undated images loaded.
      val archiveLoaded =
        todayDarkLoaded ||
          (
            loadBitmapInto(context, views, R.id.widget_image_light, "aad_widget_light.jpg", bitmapsToRecycle) &&
              loadBitmapInto(context, views, R.id.widget_image_dark, "aad_widget_dark.jpg", bitmapsToRecycle)
          )

      // The placeholder stays visible unless a full light/dark pair was set.
      views.setViewVisibility(
        R.id.widget_placeholder,
        if (todayDarkLoaded || archiveLoaded) View.GONE else View.VISIBLE,
      )

      // Tap opens the deep link with analytics parameters
      views.setOnClickPendingIntent(
        R.id.widget_container,
        WidgetUtils.buildDeepLinkPendingIntent(context, fillInAnalyticsUrl, appWidgetId),
      )

      appWidgetManager.updateAppWidget(appWidgetId, views)

      // Recycle scaled bitmaps after updateAppWidget has consumed them
      for (bitmap in bitmapsToRecycle) {
        bitmap.recycle()
      }
    }

    // Reschedule midnight alarm
    AyahADayAlarmScheduler.scheduleNextMidnight(context)
  }

  /**
   * The alarm is scheduled when the first widget is placed. onDisabled cancels it when the last
   * one is removed.
   */
  override fun onEnabled(context: Context) {
    super.onEnabled(context)
    AyahADayAlarmScheduler.scheduleNextMidnight(context)
  }

  override fun onDisabled(context: Context) {
    super.onDisabled(context)
    AyahADayAlarmScheduler.cancel(context)
  }

  /**
   * Load a bitmap from the filesDir into a RemoteViews ImageView.
   * Returns true if the bitmap was loaded successfully.
   * The scaled bitmap is added to [recycleBin] for recycling after RemoteViews consumes it.
   */
  private fun loadBitmapInto(
    context: Context,
    views: RemoteViews,
    viewId: Int,
    fileName: String,
    recycleBin: MutableList<Bitmap>,
  ): Boolean {
    val file = File(context.filesDir, fileName)
    // A missing or undecodable file returns false and leaves the view unchanged.
    if (!file.exists()) return false
    val options = BitmapFactory.Options().apply {
      inPreferredConfig = Bitmap.Config.ARGB_8888
    }
    val bitmap = BitmapFactory.decodeFile(file.absolutePath, options) ?: return false
    val scaledBitmap = WidgetUtils.scaleBitmap(bitmap)
    views.setImageViewBitmap(viewId, scaledBitmap)
    recycleBin.add(scaledBitmap)
    return true
  }
}
