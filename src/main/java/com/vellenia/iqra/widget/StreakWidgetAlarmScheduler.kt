package com.vellenia.iqra.widget

import android.content.Context

/**
 * The alarm that fires StreakWidgetMidnightReceiver at the next local midnight, shared by both
 * streak widget sizes.
 */
object StreakWidgetAlarmScheduler {
  private val alarm = MidnightAlarm(StreakWidgetMidnightReceiver::class.java, requestCode = 1002)

  fun schedule(context: Context) = alarm.schedule(context)

  fun cancel(context: Context) = alarm.cancel(context)
}
