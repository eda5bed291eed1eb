/*
 * Bridges the shared module's session manager to a hybrid layer. Each override runs one call on
 * App.sessionManager inside Promise.async and returns that call's result through the promise.
 * Where the shared module returns its own types, the result is converted into a generated hybrid
 * struct: counts become Double and updated-at sums become strings. JSON inputs and outputs pass
 * through unchanged as strings. The class holds no state of its own.
 */
package com.jalderix.nitro.zenvovo

import ai.zenvovo.shared.app.App
import com.jalderix.nitro.core.Promise

class HybridSessionManager : HybridSessionManagerSpec() {
    override fun start(authToken: String, appVersion: String): Promise<Unit> =
        Promise.async { App.sessionManager.start(authToken, appVersion) }

    override fun stop(): Promise<Unit> =
        Promise.async { App.sessionManager.stop() }

    override fun calculateSessionStatsWithinDateRange(
        startDate: String,
        endDate: String
    ): Promise<String> =
        Promise.async { App.sessionManager.calculateSessionStatsWithinDateRange(startDate, endDate) }

    override fun insertOrUpdateWirds(wirdsJson: String, syncedAt: String): Promise<Unit> =
        Promise.async { App.sessionManager.insertOrUpdateWirds(wirdsJson, syncedAt) }

    override fun insertOrUpdateSession(sessionJson: String): Promise<Unit> =
        Promise.async { App.sessionManager.insertOrUpdateSession(sessionJson) }

    // Maps the shared-module sync result onto the generated hybrid struct.
    private fun ai.zenvovo.shared.session.EntitySyncResult.toHybrid(): EntitySyncResult =
        EntitySyncResult(
            ok = ok,
            error = error?.let { EntitySyncError(status = it.status?.toDouble(), message = it.message) },
            uploadedCount = uploadedCount.toDouble(),
            downloadedCount = downloadedCount.toDouble(),
        )

    /**
     * The async flag is forwarded unchanged. The shared result goes through toHybrid, where a null
     * error stays null and a null status inside an error also stays null.
     */
    override fun syncSessions(async: Boolean): Promise<EntitySyncResult> =
        Promise.async { App.sessionManager.syncSessions(async).toHybrid() }

    override fun syncWirds(async: Boolean): Promise<EntitySyncResult> =
        Promise.async { App.sessionManager.syncWirds(async).toHybrid() }

    override fun calculateMemorizationStats(manualEntriesJson: String): Promise<String> =
        Promise.async { App.sessionManager.calculateMemorizationStats(manualEntriesJson) }

    override fun getMemorizationStatsDatabaseFingerprint(): Promise<MemorizationStatsDatabaseFingerprint> =
        Promise.async {
            val fingerprint = App.sessionManager.getMemorizationStatsDatabaseFingerprint()
            // Arguments are positional, so their order must match the struct's constructor:
            // sessions count, sessions sum, mistakes count, mistakes sum.
            MemorizationStatsDatabaseFingerprint(
                fingerprint.sessionsCount.toDouble(),
                fingerprint.sessionsUpdatedAtSum.toString(),
                fingerprint.mistakesCount.toDouble(),
                fingerprint.mistakesUpdatedAtSum.toString(),
            )
        }

    override fun calculateEarnedBadges(unearnedBadgeNamesJson: String): Promise<String> =
        Promise.async { App.sessionManager.calculateEarnedBadges(unearnedBadgeNamesJson) }

    override fun calculateAndReportLeaderboardStats(): Promise<String> =
        Promise.async { App.sessionManager.calculateAndReportLeaderboardStats() }
}
