/*
 * Each midnight broadcast reschedules the next alarm first, then refreshes all streak widgets,
 * which keeps the daily cycle running.
 */
package com.vellenia.iqra.widget

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class StreakWidgetMidnightReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        StreakWidgetAlarmScheduler.schedule(context)
        StreakWidgetProvider.refreshAll(context)
    }
}
