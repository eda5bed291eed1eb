// Stand-in for React Native: a service that runs a JS task without UI. No JS runtime runs on this
// JVM: the service reads its task's config, and the wake lock is taken as asked.
package com.facebook.react

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.os.PowerManager
import com.facebook.react.jstasks.HeadlessJsTaskConfig

abstract class HeadlessJsTaskService : Service() {
    protected open fun getTaskConfig(intent: Intent?): HeadlessJsTaskConfig? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (getTaskConfig(intent) == null) stopSelf(startId)
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        private var wakeLock: PowerManager.WakeLock? = null

        @JvmStatic
        fun acquireWakeLockNow(context: Context) {
            if (wakeLock?.isHeld == true) return
            val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, HeadlessJsTaskService::class.java.canonicalName)
                .apply { setReferenceCounted(false); acquire() }
        }
    }
}
