/*
 * Stores widget content handed over from the JavaScript side and tells the home-screen widgets to
 * redraw. Each public method runs its work inside Promise.async, writes images to the app's files
 * directory and values to SharedPreferences, then broadcasts an update to the matching widget
 * provider. Ayah-a-day data is kept under date-suffixed keys and files for every date it receives,
 * and under the unsuffixed keys and files only when that date equals WidgetUtils.todayString().
 * cleanupStaleWidgetImages later removes dated files and keys older than yesterday.
 */
package com.jalderix.nitro.zenvovo

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Base64
import com.jalderix.nitro.NitroModules
import com.jalderix.nitro.core.Promise
import io.sentry.android.core.SentryLogcatAdapter
import java.io.File
import java.util.Calendar
import org.json.JSONArray
import org.json.JSONObject

class HybridWidgetManager : HybridWidgetManagerSpec() {
  /**
   * A getter with no backing field, so NitroModules.applicationContext is read again on every
   * access and throws if it is null.
   */
  private val context: Context
    get() = NitroModules.applicationContext
      ?: throw IllegalStateException("No Android Context available from NitroModules")

  override fun updateAADWidgetImage(
    lightBase64: String,
    darkBase64: String,
    surah: Double,
    ayah: Double,
    surahName: String,
    ayahLabel: String,
    date: String,
  ): Promise<Unit> {
    return Promise.async {
      // Base64.decode throws IllegalArgumentException on malformed input, so bad data fails the
      // call before any file is written.
      val lightBytes = Base64.decode(lightBase64, Base64.DEFAULT)
      val darkBytes = Base64.decode(darkBase64, Base64.DEFAULT)

      // Always write date-suffixed cache
      val cachedLightFile = File(context.filesDir, "aad_widget_${date}_light.jpg")
      cachedLightFile.writeBytes(lightBytes)

      val cachedDarkFile = File(context.filesDir, "aad_widget_${date}_dark.jpg")
      cachedDarkFile.writeBytes(darkBytes)

      val today = WidgetUtils.todayString()
      // This is a plain string comparison, so `date` must use the same format as
      // WidgetUtils.todayString() or today's active files and keys are never updated.
      val isToday = date == today

      val prefs = context.getSharedPreferences("aad_widget_data", Context.MODE_PRIVATE)
      // Per-date keys and today's unsuffixed keys go into one editor, so the single apply() below
      // stores them together.
      val editor = prefs.edit()
        .putInt("aad_surah_$date", surah.toInt())
        .putInt("aad_ayah_$date", ayah.toInt())
        .putString("aad_surah_name_$date", surahName)
        .putString("aad_ayah_label_$date", ayahLabel)

      // Only update active widget files + shared prefs for today's ayah
      if (isToday) {
        File(context.filesDir, "aad_widget_light.jpg").writeBytes(lightBytes)
        File(context.filesDir, "aad_widget_dark.jpg").writeBytes(darkBytes)

        editor
          .putInt("aad_surah", surah.toInt())
          .putInt("aad_ayah", ayah.toInt())
          .putString("aad_surah_name", surahName)
          .putString("aad_ayah_label", ayahLabel)
      }

      // apply() updates the in-memory preferences at once and writes to disk in the background, so
      // the refresh below already sees the new values in this process.
      editor.apply()

      // For dates other than today the data is only cached, with no redraw and no preview update.
      if (isToday) {
        refreshWidgets(AndroidWidgetProvider.AYAH_A_DAY)
        updateAADWidgetGalleryPreview()
      }
    }
  }

  override fun isAADHomeScreenWidgetInstalled(): Promise<Boolean> {
    return isWidgetInstalled(AndroidWidgetProvider.AYAH_A_DAY)
  }

  override fun updateAADWidgetDataBatch(metadataJSON: String): Promise<Unit> {
    return Promise.async {
      val todayStr = WidgetUtils.todayString()
      val jsonArray = JSONArray(metadataJSON)
      val prefs = context.getSharedPreferences("aad_widget_data", Context.MODE_PRIVATE)
      val editor = prefs.edit()

      // getString and getInt throw JSONException on a missing or mistyped field, and apply() runs
      // only after the loop, so one bad entry discards the whole batch.
      for (i in 0 until jsonArray.length()) {
        val obj = jsonArray.getJSONObject(i)
        val date = obj.getString("date")
        val surah = obj.getInt("surah")
        val ayah = obj.getInt("ayah")
        val surahName = obj.getString("surahName")
        val ayahLabel = obj.getString("ayahLabel")

        editor
          .putInt("aad_surah_$date", surah)
          .putInt("aad_ayah_$date", ayah)
          .putString("aad_surah_name_$date", surahName)
          .putString("aad_ayah_label_$date", ayahLabel)

        // Update generic keys only for today's entry
        if (date == todayStr) {
          editor
            .putInt("aad_surah", surah)
            .putInt("aad_ayah", ayah)
            .putString("aad_surah_name", surahName)
            .putString("aad_ayah_label", ayahLabel)
        }
      }

      editor.apply()
    }
  }

  override fun updateMultiModeWidgetLocalization(
    localization: MultiModeWidgetLocalization
  ): Promise<Unit> {
    return Promise.async {
      val prefs = context.getSharedPreferences("multi_mode_widget_data", Context.MODE_PRIVATE)
      prefs.edit()
        .putString("locale", localization.locale)
        .putBoolean("is_rtl", localization.isRtl)
        .putString("navigate_with_text", localization.navigateWithText)
        .putString("search_placeholder", localization.searchPlaceholder)
        .putString("surah", localization.surah)
        .putString("search", localization.search)
        .putString("listen", localization.listen)
        .putString("spot_testing", localization.spotTesting)
        .putString("recite", localization.recite)
        .apply()

      // Called after apply(), so the provider reads the new strings when it rebuilds.
      refreshWidgets(AndroidWidgetProvider.MULTI_MODE)
    }
  }

  override fun updateStreakWidgetData(payloadJSON: String): Promise<Unit> {
    return Promise.async {
      // optInt returns -1 when "version" is absent, so a missing version fails the require just
      // like any value other than 1, and nothing is stored.
      val declaredVersion = JSONObject(payloadJSON).optInt("version", -1)
      require(declaredVersion == 1) {
        "Unsupported Streak widget payload version."
      }

      val prefs = context.getSharedPreferences("streak_widget_data", Context.MODE_PRIVATE)
      // Deletes streak_widget*.png files on every call until the flag is saved below, which
      // happens in the same edit as the payload.
      if (!prefs.getBoolean(STREAK_NATIVE_CLEANUP_COMPLETE, false)) {
        context.filesDir.listFiles()
          ?.filter { it.name.startsWith("streak_widget") && it.name.endsWith(".png") }
          ?.forEach { it.delete() }
      }
      // The whole JSON payload replaces the four separate streak keys, which are removed.
      prefs.edit()
        .putString("streak_widget_payload", payloadJSON)
        .remove("streak_count")
        .remove("streak_count_text")
        .remove("streak_label")
        .remove("streak_subtitle")
        .putBoolean(STREAK_NATIVE_CLEANUP_COMPLETE, true)
        .apply()

      // Both streak widget sizes are refreshed from the same stored payload.
      refreshWidgets(AndroidWidgetProvider.STREAK_MEDIUM)
      refreshWidgets(AndroidWidgetProvider.STREAK_SMALL)
    }
  }

  override fun getWidgetAnalyticsSnapshot(): Promise<WidgetAnalyticsSnapshot> = Promise.async {
    WidgetAnalyticsInventory.snapshot(context)
  }

  /**
   * Does nothing when no instance of the provider is placed; otherwise it sends an explicit
   * broadcast to that component carrying all of its widget ids.
   */
  private fun refreshWidgets(provider: AndroidWidgetProvider) {
    val component = ComponentName(context, provider.className)
    val widgetManager = AppWidgetManager.getInstance(context)
    val ids = widgetManager.getAppWidgetIds(component)
    if (ids.isEmpty()) return

    val intent = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).apply {
      this.component = component
      putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
    }
    context.sendBroadcast(intent)
  }

  /**
   * True when at least one instance of the provider is placed.
   */
  private fun isWidgetInstalled(provider: AndroidWidgetProvider): Promise<Boolean> {
    return Promise.async {
      val component = ComponentName(context, provider.className)
      val widgetManager = AppWidgetManager.getInstance(context)
      val ids = widgetManager.getAppWidgetIds(component)
      ids.isNotEmpty()
    }
  }

  override fun cleanupStaleWidgetImages(): Promise<Unit> {
    return Promise.async {
      val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -1) }
        .let { WidgetUtils.formatDate(it.time) }

      // Matches only date-suffixed images, so the unsuffixed active files never match and are
      // kept.
      val imagePattern = Regex("""aad_widget_(\d{4}-\d{2}-\d{2})_(light|dark)\.jpg""")
      // The anchors and digit group stop aad_surah_name_<date> from matching, so each date is
      // found once through its aad_surah_ key and its other three keys are derived from it.
      val prefKeyPattern = Regex("""^aad_surah_(\d{4}-\d{2}-\d{2})$""")

      // Clean stale images
      val ctx = context
      val prefs = ctx.getSharedPreferences("aad_widget_data", Context.MODE_PRIVATE)
      val editor = prefs.edit()

      ctx.filesDir.listFiles()?.forEach { file ->
        val m1 = imagePattern.matchEntire(file.name)
        // This is a lexicographic string comparison, which follows date order only because the
        // dates are zero-padded year-month-day. Yesterday and later are kept.
        if (m1 != null && m1.groupValues[1] < yesterday) {
          file.delete()
        }
      }

      // Clean stale per-day SharedPreferences entries
      prefs.all.keys.forEach { key ->
        val m2 = prefKeyPattern.matchEntire(key) ?: return@forEach
        val date = m2.groupValues[1]
        // Removes all four per-date keys, even if only some of them were stored for that date.
        if (date < yesterday) {
          editor.remove("aad_surah_$date")
          editor.remove("aad_ayah_$date")
          editor.remove("aad_surah_name_$date")
          editor.remove("aad_ayah_label_$date")
        }
      }

      editor.apply()
    }
  }

  private fun updateAADWidgetGalleryPreview() {
    // Preview generation runs only on API 35 and later.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) return
    try {
      // Calls a static method on the provider class by reflection, hence the null receiver. A
      // failure is only logged, so the update promise still resolves.
      val cls = Class.forName(AndroidWidgetProvider.AYAH_A_DAY.className)
      val method = cls.getMethod("updateGalleryPreview", Context::class.java)
      method.invoke(null, context)
    } catch (e: Exception) {
      SentryLogcatAdapter.w("AyahADayWidget", "updateGalleryPreview failed: ${e::class.simpleName}: ${e.message}")
    }
  }

  private companion object {
    /**
     * Preference flag that marks the one-time deletion of streak PNG files as done.
     */
    const val STREAK_NATIVE_CLEANUP_COMPLETE = "streak_native_cleanup_complete"
  }
}
