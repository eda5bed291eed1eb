package com.vellenia.iqra.widget

import android.app.Application
import android.appwidget.AppWidgetProvider
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import com.jalderix.nitro.zenvovo.WidgetUtils
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** What the widget tests share: the app, the main looper, taps on widget views and the stored data. */
object WidgetTestSupport {
  val app: Application get() = RuntimeEnvironment.getApplication()

  fun <T : View> View.find(id: Int): T = findViewById<T>(id)!!

  /**
   * Robolectric also hands an explicit broadcast to every other receiver whose filter matches,
   * where the system hands it to the named component only; so a test leaves registered only the
   * widget providers it places.
   */
  fun keepOnlyProviders(vararg providers: Class<out AppWidgetProvider>) {
    shadowOf(app).registeredReceivers.map { it.broadcastReceiver }
      .filter { it is AppWidgetProvider && it.javaClass !in providers }
      .forEach { app.unregisterReceiver(it) }
  }

  fun idle() = shadowOf(Looper.getMainLooper()).idle()

  /** Taps the view and returns the deep link of the activity that the tap started. */
  fun tap(view: View): String? {
    view.performClick()
    idle()
    return shadowOf(app).nextStartedActivity?.dataString
  }

  fun writeJpeg(name: String, color: Int) {
    val bitmap = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
    File(app.filesDir, name).outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
  }

  /** A version-1 streak payload for today: Mon..Sun, with the first three days completed. */
  fun streakPayload(locale: String = "en", loggedOut: Boolean = false, count: Int = 3, version: Int = 1): String {
    val days = JSONArray()
    listOf("completed", "completed", "completed", "empty_today", "empty_future", "empty_milestone", "empty_future")
      .forEachIndexed { index, mode ->
        days.put(JSONObject().put("date", "d$index").put("label", "L$index").put("isToday", index == 3).put("mode", mode))
      }
    return JSONObject()
      .put("version", version).put("date", WidgetUtils.todayString()).put("locale", locale)
      .put("isRtl", locale == "ur").put("isLoggedOut", loggedOut)
      .put("currentStreak", count).put("displayStreak", count).put("hasSessionToday", false)
      .put("title", "Streak").put("countText", "$count Days").put("longestLabel", "Best")
      .put("longestCountText", "9").put("signInText", "Sign in please").put("accessoryLabel", "$count day streak")
      .put("days", days)
      .toString()
  }
}
