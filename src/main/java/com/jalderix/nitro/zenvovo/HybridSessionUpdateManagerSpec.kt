/*
 * Declares the SessionUpdateManager contract for recording session updates, which a Kotlin
 * subclass implements and the C++ side calls through the bridge. Positions, page numbers and
 * durations cross as Double, and every call returns a Promise that resolves once the
 * implementation finishes.
 */
package com.jalderix.nitro.zenvovo

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip
import com.jalderix.nitro.core.HybridObject
import com.jalderix.nitro.core.Promise
import dalvik.annotation.optimization.FastNative

/**
 * A Kotlin class representing the native SessionUpdateManager HybridObject.
 * Extend this class to implement it in pure Kotlin.
 *
 * #### Methods
 * `HybridSessionUpdateManagerSpec` can have custom methods.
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
/**
 * Every member is abstract, so a subclass must override all of them before it can be instantiated.
 */
abstract class HybridSessionUpdateManagerSpec: HybridObject() {
  companion object {
    protected const val TAG = "HybridSessionUpdateManagerSpec"
  }

  // Methods
  @DoNotStrip
  @Keep
  abstract fun markPageRead(pageNumber: Double, duration: Double): Promise<Unit>
  /**
   * Surah and ayah numbers arrive as Double, so an implementation that needs whole numbers must
   * convert them itself, as HybridRevisionManager does with toInt().
   */
  @DoNotStrip
  @Keep
  abstract fun startListeningSession(surahNumber: Double, ayahNumber: Double): Promise<Unit>
  @DoNotStrip
  @Keep
  abstract fun updateListeningSessionPosition(surahNumber: Double, ayahNumber: Double): Promise<Unit>
  /**
   * Takes no position, so any session it acts on must be state the implementation kept from
   * earlier calls.
   */
  @DoNotStrip
  @Keep
  abstract fun stopListeningSession(): Promise<Unit>
  @DoNotStrip
  @Keep
  abstract fun resumeListeningSession(): Promise<Unit>
  @DoNotStrip
  @Keep
  abstract fun markAADRead(surahNumber: Double, ayahNumber: Double): Promise<Unit>
  /**
   * The date arrives as text in dateStr. Nothing here parses it or checks that the end position
   * does not come before the start.
   */
  @DoNotStrip
  @Keep
  abstract fun recordOffPlatformSession(startSurahNumber: Double, startAyahNumber: Double, endSurahNumber: Double, endAyahNumber: Double, dateStr: String, duration: Double, isMemorization: Boolean): Promise<Unit>
  @DoNotStrip
  @Keep
  abstract fun deleteSession(sessionId: String): Promise<Unit>
  /**
   * sessionId and mistakeJson are plain Strings, and their content is not checked at this level.
   */
  @DoNotStrip
  @Keep
  abstract fun updateSessionMistake(sessionId: String, mistakeJson: String): Promise<Unit>
  @DoNotStrip
  @Keep
  abstract fun getStreakInfo(): Promise<String>
  @DoNotStrip
  @Keep
  abstract fun applySessionSyncingCorrection(): Promise<Unit>
  /**
   * This is the only method whose Promise may resolve with null, which lets it report that there
   * is no such session.
   */
  @DoNotStrip
  @Keep
  abstract fun getLastUpdatedUnsyncedQuranSession(): Promise<String?>

  // Default implementation of `HybridObject.toString()`
  override fun toString(): String {
    // The text is fixed and reveals nothing about the instance.
    return "[HybridObject SessionUpdateManager]"
  }

  /**
   * Narrows the return type to this spec's own CxxPart, so the matching native half is created.
   */
  override fun createCxxPart(): CxxPart {
    return CxxPart(this)
  }

  /**
   * The C++ part of HybridSessionUpdateManagerSpec.
   */
  @Suppress("KotlinJniMissingFunction")
  protected open class CxxPart(javaPart: HybridSessionUpdateManagerSpec): HybridObject.CxxPart(javaPart) {
    /**
     * initHybrid is implemented natively and returns the HybridData tied to the C++ peer.
     */
    @FastNative
    override external fun initHybrid(): HybridData
  }
}
