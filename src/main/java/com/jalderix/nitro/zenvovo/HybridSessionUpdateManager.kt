/*
 * Exposes session tracking operations by forwarding each call to App.sessionUpdateManager inside a
 * Promise.async block, so the promise carries that call's result. Numeric arguments arrive as
 * Double and are narrowed to Int first, while strings and the boolean pass through unchanged. No
 * state is kept here, so any needed call order is left to the shared manager.
 */
package com.jalderix.nitro.zenvovo

import ai.zenvovo.shared.app.App
import com.jalderix.nitro.core.Promise

class HybridSessionUpdateManager : HybridSessionUpdateManagerSpec() {

    /**
     * Double.toInt truncates toward zero, so a page number of 12.9 becomes 12 and -0.5 becomes 0;
     * NaN becomes 0, and values beyond the Int range clamp to its limits.
     */
    override fun markPageRead(pageNumber: Double, duration: Double): Promise<Unit> {
        return Promise.async {
            App.sessionUpdateManager.markPageRead(pageNumber.toInt(), duration.toInt())
        }
    }

    override fun markAADRead(surahNumber: Double, ayahNumber: Double): Promise<Unit> {
        return Promise.async {
            App.sessionUpdateManager.markAADRead(surahNumber.toInt(), ayahNumber.toInt())
        }
    }

    override fun startListeningSession(surahNumber: Double, ayahNumber: Double): Promise<Unit> {
        return Promise.async {
            App.sessionUpdateManager.startListeningSession(surahNumber.toInt(), ayahNumber.toInt())
        }
    }

    override fun resumeListeningSession(): Promise<Unit> {
        return Promise.async {
            App.sessionUpdateManager.resumeListeningSession()
        }
    }

    override fun stopListeningSession(): Promise<Unit> {
        return Promise.async {
            App.sessionUpdateManager.stopListeningSession()
        }
    }

    /**
     * Surah and ayah numbers go through the same truncation, so 2.0 and 255.7 reach the manager as
     * 2 and 255.
     */
    override fun updateListeningSessionPosition(surahNumber: Double, ayahNumber: Double): Promise<Unit> {
        return Promise.async {
            App.sessionUpdateManager.updateListeningSessionPosition(surahNumber.toInt(), ayahNumber.toInt())
        }
    }

    override fun recordOffPlatformSession(
        startSurahNumber: Double,
        startAyahNumber: Double,
        endSurahNumber: Double,
        endAyahNumber: Double,
        dateStr: String,
        duration: Double,
        isMemorization: Boolean,
    ): Promise<Unit> {
        // dateStr is forwarded as given with no parsing here; only the position and duration
        // values are narrowed.
        return Promise.async {
            App.sessionUpdateManager.recordOffPlatformSession(
                startSurahNumber.toInt(),
                startAyahNumber.toInt(),
                endSurahNumber.toInt(),
                endAyahNumber.toInt(),
                dateStr,
                duration.toInt(),
                isMemorization,
            )
        }
    }

    override fun deleteSession(sessionId: String): Promise<Unit> {
        return Promise.async {
            App.sessionUpdateManager.deleteSession(sessionId)
        }
    }

    override fun updateSessionMistake(sessionId: String, mistakeJson: String): Promise<Unit> {
        return Promise.async {
            App.sessionUpdateManager.updateSessionMistake(sessionId, mistakeJson)
        }
    }

    override fun applySessionSyncingCorrection(): Promise<Unit> {
        return Promise.async {
            App.sessionUpdateManager.applySessionSyncingCorrection()
        }
    }

    /**
     * The manager's nullable String is returned unchanged, so the promise can resolve to null.
     */
    override fun getLastUpdatedUnsyncedQuranSession(): Promise<String?> {
        return Promise.async {
            App.sessionUpdateManager.getLastUpdatedUnsyncedQuranSession()
        }
    }

    override fun getStreakInfo(): Promise<String> {
        return Promise.async {
            App.sessionUpdateManager.getStreakInfo()
        }
    }
}
