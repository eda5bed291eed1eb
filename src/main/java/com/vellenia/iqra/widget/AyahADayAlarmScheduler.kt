package com.vellenia.iqra.widget

import android.content.Context

/** The alarm that fires AyahADayMidnightReceiver at the next local midnight. */
object AyahADayAlarmScheduler {
  private val alarm = MidnightAlarm(AyahADayMidnightReceiver::class.java, requestCode = 1001)

  fun scheduleNextMidnight(context: Context) = alarm.schedule(context)

  fun cancel(context: Context) = alarm.cancel(context)
}
