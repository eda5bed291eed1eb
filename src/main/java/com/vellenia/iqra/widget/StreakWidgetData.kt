/*
 * Loads the streak widget's display state from private shared preferences, where a JSON payload
 * under one key is parsed into an immutable StreakWidgetData holding texts, streak counts and a
 * seven-tile week of Day entries. read is the only entry point. If the stored date differs from
 * today, it rebuilds the week around today through rollDaysForward, which uses emptyDays as its
 * template. If the payload is missing or fails to parse, read builds a default state from the
 * device locale and fills in an older streak_count value when one exists.
 */
package com.vellenia.iqra.widget

import android.content.Context
import android.text.TextUtils
import android.view.View
import com.jalderix.nitro.zenvovo.WidgetUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.json.JSONObject

internal data class StreakWidgetData(
  val date: String,
  val locale: String,
  val isRtl: Boolean,
  val isLoggedOut: Boolean,
  val currentStreak: Int,
  val displayStreak: Int,
  val hasSessionToday: Boolean,
  val title: String,
  val countText: String,
  val longestLabel: String,
  val longestCountText: String,
  val signInText: String,
  val accessoryLabel: String,
  val days: List<Day>,
) {
  /**
   * Tile states as written in the payload's mode field. The two derived flags let rollDaysForward
   * test completion and milestone status apart from a tile's past, today or future position.
   */
  internal enum class TileMode(val wireValue: String) {
    COMPLETED("completed"),
    COMPLETED_MILESTONE("completed_milestone"),
    EMPTY_FUTURE("empty_future"),
    EMPTY_MILESTONE("empty_milestone"),
    EMPTY_TODAY("empty_today"),
    EMPTY_TODAY_MILESTONE("empty_today_milestone"),
    EMPTY_PAST("empty_past");

    val isCompleted: Boolean
      get() = this == COMPLETED || this == COMPLETED_MILESTONE

    val isMilestone: Boolean
      get() = this == COMPLETED_MILESTONE || this == EMPTY_MILESTONE || this == EMPTY_TODAY_MILESTONE

    companion object {
      /**
       * An unknown wire value decodes as EMPTY_FUTURE instead of throwing, so one unrecognised
       * mode does not discard the whole payload.
       */
      fun fromWireValue(value: String): TileMode = entries.find { it.wireValue == value } ?: EMPTY_FUTURE
    }
  }

  internal data class Day(
    val date: String,
    val label: String,
    val isToday: Boolean,
    val mode: TileMode,
  )

  companion object {
    private const val PAYLOAD_KEY = "streak_widget_payload"

    fun read(context: Context): StreakWidgetData {
      val prefs = context.getSharedPreferences("streak_widget_data", Context.MODE_PRIVATE)
      val raw = prefs.getString(PAYLOAD_KEY, null)
      if (raw != null) {
        // Any exception here, such as a missing key, a wrong JSON type or an unsupported version,
        // falls through to the default or legacy state below.
        try {
          val payload = fromJson(JSONObject(raw))

          // Treat stored widget calendar data as a snapshot for the last day it was computed.
          // If any day rolls over before the app can publish a fresh payload, slide the days down
          // locally so future cells become empty and stale sessions cannot stay attached to "today".
          val today = WidgetUtils.todayString()
          return if (payload.date == today) {
            payload
          } else {
            // Only the date, today's session flag and the tiles are refreshed. Streak counts and
            // texts keep the snapshot's values until a new payload is stored.
            payload.copy(
              date = today,
              hasSessionToday = false,
              days = rollDaysForward(payload.days, payload.locale),
            )
          }
        } catch (_: Exception) {
        }
      }

      val payload = empty(context)
      // Older storage kept only a count and an optional label. With a count of 5 and no label,
      // both countText and accessoryLabel become "5 Days".
      return if (prefs.contains("streak_count")) {
        val legacyStreak = prefs.getInt("streak_count", 0)
        val legacyLabel = prefs.getString("streak_label", null) ?: "$legacyStreak Days"
        payload.copy(
          currentStreak = legacyStreak,
          displayStreak = legacyStreak,
          countText = legacyLabel,
          accessoryLabel = legacyLabel,
        )
      } else {
        payload
      }
    }

    private fun fromJson(json: JSONObject): StreakWidgetData {
      val version = json.getInt("version")
      // Any other version throws IllegalArgumentException, which read catches.
      require(version == 1) { "Unsupported Streak widget payload version." }

      val daysJson = json.getJSONArray("days")
      val days = mutableListOf<Day>()
      for (index in 0 until daysJson.length()) {
        val day = daysJson.getJSONObject(index)
        days.add(
          Day(
            date = day.getString("date"),
            label = day.getString("label"),
            isToday = day.getBoolean("isToday"),
            mode = TileMode.fromWireValue(day.getString("mode")),
          )
        )
      }

      return StreakWidgetData(
        date = json.getString("date"),
        locale = json.getString("locale"),
        isRtl = json.getBoolean("isRtl"),
        isLoggedOut = json.getBoolean("isLoggedOut"),
        currentStreak = json.getInt("currentStreak"),
        displayStreak = json.getInt("displayStreak"),
        hasSessionToday = json.getBoolean("hasSessionToday"),
        title = json.getString("title"),
        countText = json.getString("countText"),
        longestLabel = json.getString("longestLabel"),
        longestCountText = json.getString("longestCountText"),
        signInText = json.getString("signInText"),
        accessoryLabel = json.getString("accessoryLabel"),
        days = days,
      )
    }

    private fun empty(context: Context): StreakWidgetData {
      // Uses the JVM default locale when the configuration's first locale is null.
      val locale = context.resources.configuration.locales[0] ?: Locale.getDefault()
      val date = WidgetUtils.todayString()
      return StreakWidgetData(
        date = date,
        locale = locale.toLanguageTag(),
        isRtl = TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL,
        isLoggedOut = false,
        currentStreak = 0,
        displayStreak = 0,
        hasSessionToday = false,
        title = "Current Streak",
        countText = "0 Days",
        longestLabel = "",
        longestCountText = "",
        signInText = "Sign in to track your progress",
        accessoryLabel = "No streak yet",
        days = emptyDays(locale.toLanguageTag()),
      )
    }

    private fun emptyDays(localeTag: String): List<Day> {
      val locale = Locale.forLanguageTag(localeTag)
      val calendar = Calendar.getInstance(locale)
      val labelFormat = SimpleDateFormat("EEE", locale)
      val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)

      // Builds seven tiles from three days back to three days ahead, with today at index 3. Dates
      // use a fixed US yyyy-MM-dd format so they match as plain strings in rollDaysForward
      // whatever the locale.
      return (-3..3).map { offset ->
        val dayCalendar = calendar.clone() as Calendar
        dayCalendar.add(Calendar.DAY_OF_YEAR, offset)
        Day(
          date = dateFormat.format(dayCalendar.time),
          label = labelFormat.format(dayCalendar.time),
          isToday = offset == 0,
          mode = when {
            offset < 0 -> TileMode.EMPTY_PAST
            offset == 0 -> TileMode.EMPTY_TODAY
            else -> TileMode.EMPTY_FUTURE
          },
        )
      }
    }

    /**
     * Shifts a snapshot of the rolling week forward to match the current calendar date.
     * Completed tiles keep their saved state for dates that are not in the future.
     * Other stored dates become empty tiles for their new position (e.g., today -> past),
     * keeping milestone markers for today and future days.
     */
    private fun rollDaysForward(storedDays: List<Day>, localeTag: String): List<Day> {
      val byDate = storedDays.associateBy { it.date }
      val empty = emptyDays(localeTag)

      // The result always has the seven template tiles in template order. Stored dates outside the
      // new window are dropped, and dates with no stored tile, such as the new +3 day, stay as the
      // template made them.
      return empty.map { target ->
        val previous = byDate[target.date]
        if (previous != null) {
          // Example after one day passes: yesterday's COMPLETED tile, now at offset -1, stays
          // COMPLETED. Yesterday's EMPTY_TODAY becomes EMPTY_PAST. A stored EMPTY_MILESTONE that
          // is now today becomes EMPTY_TODAY_MILESTONE.
          val nextMode =
            when {
              previous.mode.isCompleted && target.mode != TileMode.EMPTY_FUTURE -> previous.mode
              target.mode == TileMode.EMPTY_PAST -> TileMode.EMPTY_PAST
              target.mode == TileMode.EMPTY_TODAY && previous.mode.isMilestone -> TileMode.EMPTY_TODAY_MILESTONE
              target.mode == TileMode.EMPTY_FUTURE && previous.mode.isMilestone -> TileMode.EMPTY_MILESTONE
              else -> target.mode
            }
          // Only the mode carries over. Date, label and isToday come from the template, so the
          // today flag always follows the current date.
          target.copy(mode = nextMode)
        } else {
          target
        }
      }
    }
  }
}
