package com.vellenia.iqra.widget

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import java.util.Calendar

/**
 * An alarm at the next local midnight that fires [receiver]. Scheduling again replaces the pending
 * alarm, since the PendingIntent is the same.
 */
internal class MidnightAlarm(private val receiver: Class<out BroadcastReceiver>, private val requestCode: Int) {
  fun schedule(context: Context) {
    val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextLocalMidnight(), pendingIntent(context))
  }

  fun cancel(context: Context) {
    (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(pendingIntent(context))
  }

  private fun pendingIntent(context: Context): PendingIntent =
    PendingIntent.getBroadcast(
      context,
      requestCode,
      Intent(context, receiver),
      PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
    )
}

/** Milliseconds of the next local midnight (00:00 of tomorrow in the default time zone). */
internal fun nextLocalMidnight(): Long =
  Calendar.getInstance().apply {
    add(Calendar.DAY_OF_YEAR, 1)
    set(Calendar.HOUR_OF_DAY, 0)
    set(Calendar.MINUTE, 0)
    set(Calendar.SECOND, 0)
    set(Calendar.MILLISECOND, 0)
  }.timeInMillis
