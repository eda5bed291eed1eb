/*
 * Places each home-screen widget provider through Robolectric's shadow AppWidgetManager and checks
 * what the resulting views show, where taps on them lead and which midnight alarms they schedule.
 * Data reaches the providers through JPEG files in filesDir and entries in named
 * SharedPreferences, written before a widget is created or refreshed. Taps are read back as the
 * deep link of the started activity, and alarms are found by the receiver class their
 * PendingIntent targets. Tests that refresh all widgets or fire an alarm first unregister the
 * other providers, so those broadcasts reach only the widget under test.
 */
package com.vellenia.iqra.widget

import android.app.AlarmManager
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.vellenia.iqra.MainActivity
import com.vellenia.iqra.R
import com.vellenia.iqra.widget.WidgetTestSupport.app
import com.vellenia.iqra.widget.WidgetTestSupport.find
import com.vellenia.iqra.widget.WidgetTestSupport.idle
import com.vellenia.iqra.widget.WidgetTestSupport.streakPayload
import com.vellenia.iqra.widget.WidgetTestSupport.tap
import com.jalderix.nitro.zenvovo.WidgetUtils
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager

@RunWith(RobolectricTestRunner::class)
class WidgetProvidersTest {
  /**
   * createWidget runs the provider's update for the new id, and getViewFor returns the view
   * inflated from the RemoteViews it last set.
   */
  private val widgets = shadowOf(AppWidgetManager.getInstance(app))
  /**
   * The shadow records every alarm set, which alarmFor searches and some tests clear.
   */
  private val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

  /**
   * Local midnight at the start of tomorrow: one day is added, then every time field is zeroed, so
   * 15:40 on the 3rd gives 00:00:00.000 on the 4th. Alarm times are compared with it exactly, so a
   * test must not run across midnight.
   */
  private fun nextMidnight(): Long = Calendar.getInstance().apply {
    add(Calendar.DAY_OF_YEAR, 1)
    set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
  }.timeInMillis

  /**
   * Matches by the receiver class in the PendingIntent's saved intent; singleOrNull returns null
   * when no alarm targets that receiver and also when more than one does, so a duplicate schedule
   * reads as missing.
   */
  private fun alarmFor(receiver: Class<*>): ShadowAlarmManager.ScheduledAlarm? =
    alarms.scheduledAlarms.singleOrNull { shadowOf(it.operation).savedIntent.component?.className == receiver.name }

  @Test
  fun ayahADayShowsTodaysImagesLinksToTheVerseAndSchedulesMidnight() {
    // Today's date string keys both the image file names and the preference entries, so stale
    // days' data is not picked up.
    val today = WidgetUtils.todayString()
    WidgetTestSupport.writeJpeg("aad_widget_${today}_light.jpg", Color.WHITE)
    WidgetTestSupport.writeJpeg("aad_widget_${today}_dark.jpg", Color.BLACK)
    // commit() writes synchronously, so the provider sees surah 2 and ayah 255 as the widget is
    // created.
    app.getSharedPreferences("aad_widget_data", Context.MODE_PRIVATE).edit()
      .putInt("aad_surah_$today", 2).putInt("aad_ayah_$today", 255).commit()

    val view = widgets.getViewFor(widgets.createWidget(AyahADayWidgetProvider::class.java, R.layout.widget_aad_medium))

    assertNotNull(view.find<ImageView>(R.id.widget_image_light).drawable)
    assertNotNull(view.find<ImageView>(R.id.widget_image_dark).drawable)
    assertEquals(View.GONE, view.find<View>(R.id.widget_placeholder).visibility)
    // Surah 2 and ayah 255 from the preferences appear in the path, followed by the widget's
    // source, control and family parameters.
    val link = tap(view.find<View>(R.id.widget_container))
    assertEquals("zenvovo://ayah/2/255?source=ayah-a-day-widget&widget_control=content&widget_family=home_medium", link)
    // The manifest sends every zenvovo:// link to MainActivity.
    val resolved = app.packageManager.resolveActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(app.packageName), 0)
    assertEquals(MainActivity::class.java.name, resolved?.activityInfo?.name)
    // Placing the first widget schedules its receiver for the next local midnight.
    assertEquals(nextMidnight(), alarmFor(AyahADayMidnightReceiver::class.java)?.triggerAtTime)
  }

  @Test
  fun ayahADayWithoutImagesShowsThePlaceholderAndOpensTheQuran() {
    // Nothing is written first, so the provider has neither images nor a verse to use.
    val view = widgets.getViewFor(widgets.createWidget(AyahADayWidgetProvider::class.java, R.layout.widget_aad_medium))

    assertEquals(View.VISIBLE, view.find<View>(R.id.widget_placeholder).visibility)
    // Without a verse, the content tap falls back to the plain Quran link.
    assertEquals("zenvovo://quran?source=ayah-a-day-widget&widget_control=content&widget_family=home_medium",
      tap(view.find<View>(R.id.widget_container)))
  }

  @Test
  fun modeSelectionIsSmallUntilResizedWideThenResponsive() {
    // The widget starts in the small layout.
    val id = widgets.createWidget(ModeSelectionWidgetProvider::class.java, R.layout.widget_mode_selection_small)
    val small = widgets.getViewFor(id)
    // In the small layout, listen and recite sit in different containers.
    assertTrue(small.find<View>(R.id.widget_mode_listen).parent !== small.find<View>(R.id.widget_mode_recite).parent)
    assertEquals("zenvovo://spot-test?source=mode-selection-widget&widget_control=spot-testing&widget_family=home_small",
      tap(small.find<View>(R.id.widget_mode_spot_testing)))

    // A minimum width of 250 and a maximum height of 120 are enough to reach the wide layout; the
    // exact threshold is not pinned down here.
    val wide = Bundle().apply {
      putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 250)
      putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 120)
    }
    // Called directly, so the options reach the provider without a broadcast.
    widgets.getAppWidgetProviderFor(id)!!.onAppWidgetOptionsChanged(app, AppWidgetManager.getInstance(app), id, wide)
    val large = widgets.getViewFor(id)
    // After resizing, listen and recite share one container, and the link's family becomes
    // home_responsive.
    assertTrue(large.find<View>(R.id.widget_mode_listen).parent === large.find<View>(R.id.widget_mode_recite).parent)
    assertEquals("zenvovo://listen?source=mode-selection-widget&widget_control=listen&widget_family=home_responsive",
      tap(large.find<View>(R.id.widget_mode_listen)))
  }

  @Test
  fun multiModeShowsTheBundledStringsThenTheStoredCopy() {
    val id = widgets.createWidget(MultiModeWidgetProvider::class.java, R.layout.widget_multi_mode)
    var view = widgets.getViewFor(id)
    // With no stored copy, the bundled English strings fill the text and content descriptions.
    assertEquals("Search the Quran", view.find<TextView>(R.id.widget_multi_mode_search_placeholder).text.toString())
    assertEquals("Surah", view.find<View>(R.id.widget_multi_mode_surah).contentDescription)
    assertEquals("zenvovo://quran?openSurahSelector=true&source=multi-mode-widget&widget_control=surah-selector&widget_family=home_medium",
      tap(view.find<View>(R.id.widget_multi_mode_surah)))

    app.getSharedPreferences("multi_mode_widget_data", Context.MODE_PRIVATE).edit()
      .putString("search_placeholder", "قرآن میں تلاش کریں").putString("surah", "سورہ").commit()
    // onUpdate is called directly so the provider redraws with the stored copy.
    widgets.getAppWidgetProviderFor(id)!!.onUpdate(app, AppWidgetManager.getInstance(app), intArrayOf(id))
    view = widgets.getViewFor(id)
    assertEquals("قرآن میں تلاش کریں", view.find<TextView>(R.id.widget_multi_mode_search_placeholder).text.toString())
    assertEquals("سورہ", view.find<View>(R.id.widget_multi_mode_surah).contentDescription)
    // Only the keys written were replaced; listen keeps its bundled label.
    assertEquals("Listen", view.find<View>(R.id.widget_multi_mode_listen).contentDescription)
  }

  @Test
  fun reciteOpensTheReciteScreen() {
    val view = widgets.getViewFor(widgets.createWidget(ReciteWidgetProvider::class.java, R.layout.widget_recite))
    assertEquals("zenvovo://recite?source=recite-widget&widget_control=recite&widget_family=home_small",
      tap(view.find<View>(R.id.widget_recite_root)))
  }

  private fun storeStreak(payload: String) {
    // commit() makes the payload readable before the provider next draws.
    app.getSharedPreferences("streak_widget_data", Context.MODE_PRIVATE).edit().putString("streak_widget_payload", payload).commit()
  }

  /** The font the layout's theme gives the streak text: Inter by default, the Nastaliq face in Urdu. */
  private fun streakFont(view: View): Int =
    TypedValue().also { view.context.theme.resolveAttribute(R.attr.widgetStreakFontBold, it, true) }.resourceId

  @Test
  fun streakMediumShowsTheStoredWeekInTheDefaultAndTheUrduLayout() {
    // Only this provider stays registered, so refreshAll below redraws just the medium streak
    // widget.
    WidgetTestSupport.keepOnlyProviders(StreakWidgetProvider::class.java)
    storeStreak(streakPayload())
    val id = widgets.createWidget(StreakWidgetProvider::class.java, R.layout.widget_streak)
    var view = widgets.getViewFor(id)
    // The count text comes straight from the payload's countText.
    assertEquals("3 Days", view.find<TextView>(R.id.widget_streak_count).text.toString())
    assertEquals(R.font.inter_bold, streakFont(view))
    val days = view.find<ViewGroup>(R.id.widget_streak_days)
    // One child per entry in the payload's seven days.
    assertEquals(7, days.childCount)
    val first = days.getChildAt(0)
    assertEquals("L0", first.find<TextView>(R.id.widget_streak_day_label).text.toString())
    assertEquals(R.drawable.widget_streak_tile_completed,
      shadowOf(first.find<ImageView>(R.id.widget_streak_day_tile).drawable).createdFromResId)
    // Connectors join neighbouring completed days only.
    assertEquals(View.INVISIBLE, first.find<View>(R.id.widget_streak_day_connector_start).visibility)
    // Day 0 has no earlier day, so its start connector is hidden, while its end joins the
    // completed day 1.
    assertEquals(View.VISIBLE, first.find<View>(R.id.widget_streak_day_connector_end).visibility)
    // Index 3 is the entry marked isToday with mode empty_today, which gets the today tile.
    assertEquals(R.drawable.widget_streak_tile_today,
      shadowOf(days.getChildAt(3).find<ImageView>(R.id.widget_streak_day_tile).drawable).createdFromResId)
    // The sign-in overlay is hidden while the payload is not logged out.
    assertEquals(View.GONE, view.find<View>(R.id.widget_streak_signed_out_overlay).visibility)
    assertEquals("zenvovo://quran?source=streak-widget&widget_control=content&widget_family=home_medium",
      tap(view.find<View>(R.id.widget_streak_root)))

    // The same widget is redrawn from an Urdu, logged-out payload.
    storeStreak(streakPayload(locale = "ur", loggedOut = true))
    StreakWidgetProvider.refreshAll(app)
    // Work queued on the main looper by refreshAll is drained before the view is read.
    idle()
    view = widgets.getViewFor(id)
    assertEquals(R.font.mehr_nastaliq_web, streakFont(view))
    // The day cells resolve the same Nastaliq font as the root.
    assertEquals(R.font.mehr_nastaliq_web, streakFont(view.find<ViewGroup>(R.id.widget_streak_days).getChildAt(0)))
    assertEquals(View.LAYOUT_DIRECTION_RTL, view.find<View>(R.id.widget_streak_root).layoutDirection) // the manifest supports RTL
    assertEquals(View.VISIBLE, view.find<View>(R.id.widget_streak_signed_out_overlay).visibility)
    // When logged out, the payload's signInText becomes the root's content description.
    assertEquals("Sign in please", view.find<View>(R.id.widget_streak_root).contentDescription)
  }

  @Test
  fun streakSmallShowsTheStoredCountInTheDefaultAndTheUrduLayout() {
    WidgetTestSupport.keepOnlyProviders(StreakWidgetSmallProvider::class.java)
    storeStreak(streakPayload(count = 12))
    val id = widgets.createWidget(StreakWidgetSmallProvider::class.java, R.layout.widget_streak_small)
    var view = widgets.getViewFor(id)
    // A count of 12 yields "12 Days" from countText, and the longest label is the payload's
    // "Best".
    assertEquals("12 Days", view.find<TextView>(R.id.widget_streak_small_count).text.toString())
    assertEquals("Best", view.find<TextView>(R.id.widget_streak_small_longest_label).text.toString())
    assertNotNull(view.find<ImageView>(R.id.widget_streak_small_ring).drawable)
    assertEquals(R.font.inter_bold, streakFont(view))
    assertEquals("zenvovo://quran?source=streak-widget&widget_control=content&widget_family=home_small",
      tap(view.find<View>(R.id.widget_streak_small_root)))

    // Urdu without logging out: only the font is checked to change.
    storeStreak(streakPayload(locale = "ur", count = 12))
    StreakWidgetProvider.refreshAll(app)
    idle()
    view = widgets.getViewFor(id)
    assertEquals(R.font.mehr_nastaliq_web, streakFont(view))
  }

  @Test
  fun aStreakPayloadOfAnotherVersionShowsTheEmptyWeek() {
    // A payload of version 2 is not read, so the widget falls back to its empty state.
    storeStreak(streakPayload(version = 2))
    val view = widgets.getViewFor(widgets.createWidget(StreakWidgetProvider::class.java, R.layout.widget_streak))
    assertEquals("0 Days", view.find<TextView>(R.id.widget_streak_count).text.toString())
    // In the empty state, the longest-streak section is hidden.
    assertEquals(View.GONE, view.find<View>(R.id.widget_streak_longest).visibility)
  }

  @Test
  fun theStreakAlarmFiresTheMidnightReceiverWhichReschedulesAndRefreshes() {
    // Only this provider stays registered, so the alarm's refresh redraws just this widget.
    WidgetTestSupport.keepOnlyProviders(StreakWidgetSmallProvider::class.java)
    val id = widgets.createWidget(StreakWidgetSmallProvider::class.java, R.layout.widget_streak_small)
    // Creating the widget schedules the midnight alarm; !! fails if it is missing or scheduled
    // twice.
    val alarm = alarmFor(StreakWidgetMidnightReceiver::class.java)!!
    assertEquals(nextMidnight(), alarm.triggerAtTime)
    // Clearing leaves the receiver's reschedule as the only alarm, since a leftover would make
    // alarmFor return null.
    alarms.scheduledAlarms.clear()
    // Stored after the widget was drawn, so 40 Days can only appear through the alarm's refresh.
    storeStreak(streakPayload(count = 40))

    // Sending the PendingIntent delivers its broadcast to the midnight receiver, and idle lets
    // that receiver's work finish.
    alarm.operation!!.send()
    idle()

    // The receiver set a fresh alarm for the next midnight.
    assertEquals(nextMidnight(), alarmFor(StreakWidgetMidnightReceiver::class.java)?.triggerAtTime)
    assertEquals("40 Days", widgets.getViewFor(id).find<TextView>(R.id.widget_streak_small_count).text.toString())
  }

  @Test
  fun theAyahADayAlarmRedrawsReschedulesAndStartsTheHeadlessTask() {
    // Only this provider stays registered, so the alarm's redraw reaches just this widget.
    WidgetTestSupport.keepOnlyProviders(AyahADayWidgetProvider::class.java)
    val id = widgets.createWidget(AyahADayWidgetProvider::class.java, R.layout.widget_aad_medium)
    val alarm = alarmFor(AyahADayMidnightReceiver::class.java)!!
    alarms.scheduledAlarms.clear()
    // Written only after the widget showed its placeholder, so the hidden placeholder below can
    // come only from the alarm's redraw.
    WidgetTestSupport.writeJpeg("aad_widget_light.jpg", Color.WHITE)
    WidgetTestSupport.writeJpeg("aad_widget_dark.jpg", Color.BLACK)

    alarm.operation!!.send()
    idle()

    assertEquals(View.GONE, widgets.getViewFor(id).find<View>(R.id.widget_placeholder).visibility)
    assertEquals(nextMidnight(), alarmFor(AyahADayMidnightReceiver::class.java)?.triggerAtTime)
    // The alarm also starts the headless service that runs the JS task.
    assertEquals(ComponentName(app, AyahADayHeadlessService::class.java), shadowOf(app).nextStartedService.component)
  }

  @Test
  fun removingTheLastWidgetCancelsItsAlarm() {
    widgets.createWidget(AyahADayWidgetProvider::class.java, R.layout.widget_aad_medium)
    // onDisabled is called directly, as when the last widget is removed.
    AyahADayWidgetProvider().onDisabled(app)
    // No alarm left for the receiver means onDisabled cancelled it.
    assertNull(alarmFor(AyahADayMidnightReceiver::class.java))
  }
}
