/*
 * Calls HybridWidgetManager through its promises and checks what each call leaves behind. The
 * checks cover files in filesDir, SharedPreferences, and the RemoteViews of widgets placed with
 * Robolectric's AppWidgetManager shadow. setUp gives NitroModules an application context, and
 * tearDown clears it. settle() awaits a promise and then runs the main looper, so widget redraws
 * have landed before the views are read. Stored data is keyed by date strings from WidgetUtils,
 * and the date helper here builds them relative to today.
 */
package com.jalderix.nitro.zenvovo

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Context
import android.graphics.Color
import android.os.Process
import android.util.Base64
import android.view.View
import android.widget.TextView
import com.facebook.react.bridge.ReactApplicationContext
import com.jalderix.nitro.NitroModules
import com.jalderix.nitro.core.Promise
import com.vellenia.iqra.R
import com.vellenia.iqra.widget.AyahADayWidgetProvider
import com.vellenia.iqra.widget.ModeSelectionWidgetProvider
import com.vellenia.iqra.widget.MultiModeWidgetProvider
import com.vellenia.iqra.widget.StreakWidgetProvider
import com.vellenia.iqra.widget.StreakWidgetSmallProvider
import com.vellenia.iqra.widget.WidgetTestSupport
import com.vellenia.iqra.widget.WidgetTestSupport.app
import com.vellenia.iqra.widget.WidgetTestSupport.find
import com.vellenia.iqra.widget.WidgetTestSupport.idle
import java.io.File
import java.util.Calendar
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HybridWidgetManagerTest {
  private val manager = HybridWidgetManager()
  /**
   * A shadow, so the tests can place widgets and read back the views each one shows.
   */
  private val widgets = shadowOf(AppWidgetManager.getInstance(app))
  /**
   * Getters, so each read goes to the current preferences.
   */
  private val aadPrefs get() = app.getSharedPreferences("aad_widget_data", Context.MODE_PRIVATE)
  private val streakPrefs get() = app.getSharedPreferences("streak_widget_data", Context.MODE_PRIVATE)

  @Before fun setUp() { NitroModules.applicationContext = ReactApplicationContext(app) }

  @After fun tearDown() { NitroModules.applicationContext = null }

  /** Awaits the promise as JS would, then lets the main thread deliver what it sent. */
  private fun <T> Promise<T>.settle(): T = runBlocking { await() }.also { idle() }

  /**
   * Today's date shifted by the given number of days, in the same format as the stored keys.
   */
  private fun dayOffset(days: Int): String =
    WidgetUtils.formatDate(Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, days) }.time)

  /**
   * Writes a JPEG of one colour and returns its Base64 text, the form the manager receives from
   * JS.
   */
  private fun jpegBase64(color: Int): String {
    WidgetTestSupport.writeJpeg("source.jpg", color)
    return Base64.encodeToString(File(app.filesDir, "source.jpg").readBytes(), Base64.DEFAULT)
  }

  @Test
  fun todaysImageIsStoredShownInThePlacedWidgetAndSetAsThePreview() {
    // Only this provider stays registered, so the update redraws just the widget under test.
    WidgetTestSupport.keepOnlyProviders(AyahADayWidgetProvider::class.java)
    val id = widgets.createWidget(AyahADayWidgetProvider::class.java, R.layout.widget_aad_medium)
    val today = WidgetUtils.todayString()

    // A white light image and a black dark image. The surah and ayah numbers come in as doubles
    // and are stored as ints, as the check for 255 shows.
    manager.updateAADWidgetImage(jpegBase64(Color.WHITE), jpegBase64(Color.BLACK), 2.0, 255.0, "Al-Baqarah", "2:255", today).settle()

    // For today's date the images are written under the dated name and also as the undated current
    // file.
    assertTrue(File(app.filesDir, "aad_widget_${today}_dark.jpg").exists())
    assertTrue(File(app.filesDir, "aad_widget_light.jpg").exists())
    assertEquals(255, aadPrefs.getInt("aad_ayah", 0))
    assertEquals("Al-Baqarah", aadPrefs.getString("aad_surah_name_$today", null))
    // With an image present, the placeholder is hidden.
    assertEquals(View.GONE, widgets.getViewFor(id).find<View>(R.id.widget_placeholder).visibility)
    // The home-screen preview of the provider is set as well.
    assertNotNull(AppWidgetManager.getInstance(app).getWidgetPreview(
      ComponentName(app, AyahADayWidgetProvider::class.java), Process.myUserHandle(), AppWidgetProviderInfo.WIDGET_CATEGORY_HOME_SCREEN))
  }

  @Test
  fun anotherDaysImageIsOnlyCachedUnderItsDate() {
    val tomorrow = dayOffset(1)
    manager.updateAADWidgetImage(jpegBase64(Color.WHITE), jpegBase64(Color.BLACK), 1.0, 1.0, "Al-Fatihah", "1:1", tomorrow).settle()

    assertTrue(File(app.filesDir, "aad_widget_${tomorrow}_light.jpg").exists())
    // A date other than today writes only dated files and keys, and the undated current ones stay
    // absent.
    assertFalse(File(app.filesDir, "aad_widget_light.jpg").exists())
    assertEquals(1, aadPrefs.getInt("aad_surah_$tomorrow", 0))
    assertFalse(aadPrefs.contains("aad_surah"))
  }

  @Test
  fun aBadBase64ImageRejectsAndWritesNothing() {
    val today = WidgetUtils.todayString()
    assertThrows(IllegalArgumentException::class.java) {
      // The malformed Base64 text makes the promise throw when awaited.
      manager.updateAADWidgetImage("@@not base64@@", "@@", 2.0, 255.0, "Al-Baqarah", "2:255", today).settle()
    }
    // The failure comes before any file or key for that date is written.
    assertFalse(File(app.filesDir, "aad_widget_${today}_light.jpg").exists())
    assertFalse(aadPrefs.contains("aad_surah_$today"))
  }

  @Test
  fun theDataBatchStoresEveryDayAndTodayUnderTheCurrentKeys() {
    val yesterday = dayOffset(-1)
    val today = WidgetUtils.todayString()
    // Yesterday's and today's entries go in one JSON array.
    manager.updateAADWidgetDataBatch("""[
      {"date":"$yesterday","surah":1,"ayah":7,"surahName":"Al-Fatihah","ayahLabel":"1:7"},
      {"date":"$today","surah":112,"ayah":1,"surahName":"Al-Ikhlas","ayahLabel":"112:1"}]""").settle()

    // Every entry is stored under its dated keys.
    assertEquals(7, aadPrefs.getInt("aad_ayah_$yesterday", 0))
    // The entry dated today is also stored under the undated keys.
    assertEquals(112, aadPrefs.getInt("aad_surah", 0))
    assertEquals("112:1", aadPrefs.getString("aad_ayah_label", null))
  }

  @Test
  fun theAyahADayWidgetCountsAsInstalledOncePlaced() {
    // The widget counts as installed only after an instance is placed.
    assertFalse(manager.isAADHomeScreenWidgetInstalled().settle())
    widgets.createWidget(AyahADayWidgetProvider::class.java, R.layout.widget_aad_medium)
    assertTrue(manager.isAADHomeScreenWidgetInstalled().settle())
  }

  @Test
  fun multiModeLocalizationIsStoredAndRedrawsThePlacedWidget() {
    WidgetTestSupport.keepOnlyProviders(MultiModeWidgetProvider::class.java)
    val id = widgets.createWidget(MultiModeWidgetProvider::class.java, R.layout.widget_multi_mode)

    // The French strings are positional; the search placeholder and the listen label are read back
    // from the view.
    manager.updateMultiModeWidgetLocalization(
      MultiModeWidgetLocalization("fr", false, "Naviguer", "Rechercher dans le Coran", "Sourate", "Rechercher", "Écouter", "Test", "Réciter"),
    ).settle()

    val view = widgets.getViewFor(id)
    assertEquals("Rechercher dans le Coran", view.find<TextView>(R.id.widget_multi_mode_search_placeholder).text.toString())
    assertEquals("Écouter", view.find<View>(R.id.widget_multi_mode_listen).contentDescription)
    // The locale is saved to the multi-mode widget's own preferences.
    assertEquals("fr", app.getSharedPreferences("multi_mode_widget_data", Context.MODE_PRIVATE).getString("locale", null))
  }

  @Test
  fun streakDataOfVersionOneReplacesTheLegacyDataAndRedraws() {
    WidgetTestSupport.keepOnlyProviders(StreakWidgetSmallProvider::class.java)
    val id = widgets.createWidget(StreakWidgetSmallProvider::class.java, R.layout.widget_streak_small)
    // Legacy data: a count preference and a rendered image, both of which a version-1 payload must
    // remove.
    streakPrefs.edit().putInt("streak_count", 4).commit()
    File(app.filesDir, "streak_widget_small.png").writeText("legacy")

    manager.updateStreakWidgetData(WidgetTestSupport.streakPayload(count = 21)).settle()

    // The placed small streak widget is redrawn from the new payload's count.
    assertEquals("21 Days", widgets.getViewFor(id).find<TextView>(R.id.widget_streak_small_count).text.toString())
    assertFalse(streakPrefs.contains("streak_count"))
    assertFalse(File(app.filesDir, "streak_widget_small.png").exists())
  }

  @Test
  fun streakDataOfAnotherVersionIsRejectedAndNotStored() {
    assertThrows(IllegalArgumentException::class.java) {
      // A payload with version 2 throws through the promise.
      manager.updateStreakWidgetData(WidgetTestSupport.streakPayload(version = 2)).settle()
    }
    // Nothing is stored when a payload is rejected.
    assertNull(streakPrefs.getString("streak_widget_payload", null))
  }

  @Test
  fun theAnalyticsSnapshotCountsPlacedWidgetsByKeyAndFamily() {
    // Two small mode-selection widgets, plus one widget from each of the two streak providers.
    widgets.createWidgets(ModeSelectionWidgetProvider::class.java, R.layout.widget_mode_selection_small, 2)
    widgets.createWidget(StreakWidgetProvider::class.java, R.layout.widget_streak)
    widgets.createWidget(StreakWidgetSmallProvider::class.java, R.layout.widget_streak_small)

    val inventory = manager.getWidgetAnalyticsSnapshot().settle().inventory.associateBy { it.widgetKey }

    // The inventory has one entry for every WidgetKey, including keys with no placed widget.
    assertEquals(WidgetKey.entries.size, inventory.size)
    assertEquals(0.0, inventory.getValue(WidgetKey.AYAH_A_DAY).instanceCount, 0.0)
    assertEquals(listOf(WidgetFamilyCount(WidgetFamily.HOME_SMALL, 2.0)), inventory.getValue(WidgetKey.MODE_SELECTION).configurations.toList())
    // Both streak providers fall under the STREAK key, split by family, with counts given as
    // doubles.
    assertEquals(
      listOf(WidgetFamilyCount(WidgetFamily.HOME_SMALL, 1.0), WidgetFamilyCount(WidgetFamily.HOME_MEDIUM, 1.0)),
      inventory.getValue(WidgetKey.STREAK).configurations.toList(),
    )
  }

  @Test
  fun cleanupDropsImagesAndKeysOlderThanYesterday() {
    // Three days ago is past the cutoff; yesterday is the oldest date kept.
    val old = dayOffset(-3)
    val yesterday = dayOffset(-1)
    // Each date gets an image file and both a surah key and a surah-name key.
    listOf(old, yesterday).forEach { date ->
      File(app.filesDir, "aad_widget_${date}_light.jpg").writeText("jpeg")
      aadPrefs.edit().putInt("aad_surah_$date", 1).putString("aad_surah_name_$date", "Al-Fatihah").commit()
    }

    manager.cleanupStaleWidgetImages().settle()

    // For the old date, both the file and the preference keys are removed.
    assertFalse(File(app.filesDir, "aad_widget_${old}_light.jpg").exists())
    assertFalse(aadPrefs.contains("aad_surah_name_$old"))
    assertTrue(File(app.filesDir, "aad_widget_${yesterday}_light.jpg").exists())
    assertTrue(aadPrefs.contains("aad_surah_$yesterday"))
  }
}
