/*
 * Declares the SessionManager contract as abstract members that a Kotlin subclass implements and
 * the C++ side calls through the bridge. Every call returns a Promise, so callers get results or
 * completion later. createCxxPart links each instance to its native half through
 * CxxPart.initHybrid.
 */
package com.jalderix.nitro.zenvovo

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip
import com.jalderix.nitro.core.HybridObject
import com.jalderix.nitro.core.Promise
import dalvik.annotation.optimization.FastNative

/**
 * A Kotlin class representing the native SessionManager HybridObject.
 * Extend this class to implement it in pure Kotlin.
 *
 * #### Methods
 * `HybridSessionManagerSpec` can have custom methods.
 * Simply bridge them to C++ and implement them there.
 * @see {@link com.jalderix.nitro.core.HybridObject}
 */
@Suppress(
  "ClassName",
  "RedundantSuppression",
  "RedundantUnitReturnType",
  "SimpleRedundantLet",
  "LocalVariableName",
  "PropertyName",
  "EnumEntryName"
)
abstract class HybridSessionManagerSpec: HybridObject() {
  companion object {
    protected const val TAG = "HybridSessionManagerSpec"
  }

  // Methods
  @DoNotStrip
  @Keep
  abstract fun start(authToken: String, appVersion: String): Promise<Unit>
  /**
   * Resolves with a typed EntitySyncResult rather than a String. syncWirds below uses the same
   * result type.
   */
  @DoNotStrip
  @Keep
  abstract fun syncSessions(async: Boolean): Promise<EntitySyncResult>
  @DoNotStrip
  @Keep
  abstract fun calculateSessionStatsWithinDateRange(startDate: String, endDate: String): Promise<String>
  @DoNotStrip
  @Keep
  abstract fun calculateAndReportLeaderboardStats(): Promise<String>
  @DoNotStrip
  @Keep
  abstract fun calculateMemorizationStats(manualEntriesJson: String): Promise<String>
  @DoNotStrip
  @Keep
  abstract fun calculateEarnedBadges(unearnedBadgeNamesJson: String): Promise<String>
  /**
   * Resolves with Unit, so callers learn only that the call finished, not what was stored.
   */
  @DoNotStrip
  @Keep
  abstract fun insertOrUpdateSession(sessionJson: String): Promise<Unit>
  @DoNotStrip
  @Keep
  abstract fun insertOrUpdateWirds(wirdsJson: String, syncedAt: String): Promise<Unit>
  @DoNotStrip
  @Keep
  abstract fun getMemorizationStatsDatabaseFingerprint(): Promise<MemorizationStatsDatabaseFingerprint>
  @DoNotStrip
  @Keep
  abstract fun syncWirds(async: Boolean): Promise<EntitySyncResult>
  @DoNotStrip
  @Keep
  abstract fun stop(): Promise<Unit>

  // Default implementation of `HybridObject.toString()`
  override fun toString(): String {
    // The text is fixed, so every instance prints the same whatever its state.
    return "[HybridObject SessionManager]"
  }

  /**
   * Overrides the HybridObject hook with the narrower CxxPart type, so the native half that gets
   * built belongs to this spec.
   */
  override fun createCxxPart(): CxxPart {
    return CxxPart(this)
  }

  /**
   * The C++ part of HybridSessionManagerSpec.
   */
  @Suppress("KotlinJniMissingFunction")
  protected open class CxxPart(javaPart: HybridSessionManagerSpec): HybridObject.CxxPart(javaPart) {
    /**
     * initHybrid runs in native code and returns the HybridData that holds the C++ peer.
     */
    @FastNative
    override external fun initHybrid(): HybridData
  }
}
