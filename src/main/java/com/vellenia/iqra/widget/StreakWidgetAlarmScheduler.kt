package com.vellenia.iqra.widget

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

/**
 * The alarm that fires StreakWidgetMidnightReceiver at the next local midnight, shared by both
 * streak widget sizes. Scheduling again replaces the pending alarm.
 */
object StreakWidgetAlarmScheduler {
  private const val REQUEST_CODE = 1002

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
      REQUEST_CODE,
      Intent(context, StreakWidgetMidnightReceiver::class.java),
      PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
    )
}
