/*
 * Declares what a Kotlin WirdGenerator must provide: Promise-returning methods to start and stop
 * processing, cache iterations and produce session data as JSON strings, plus a listener registry
 * keyed by string. Native callers register through addEventListener_cxx, which forwards to the
 * abstract addEventListener, so an implementation only ever handles the Kotlin function type.
 * createCxxPart binds each instance to its native half.
 */
package com.jalderix.nitro.zenvovo

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip
import com.jalderix.nitro.core.HybridObject
import com.jalderix.nitro.core.Promise

import dalvik.annotation.optimization.FastNative

/**
 * A Kotlin class representing the WirdGenerator HybridObject.
 * Implement this abstract class to create Kotlin-based instances of WirdGenerator.
 */
@DoNotStrip
@Keep
@Suppress("KotlinJniMissingFunction", "PropertyName", "RedundantSuppression")
abstract class HybridWirdGeneratorSpec: HybridObject() {
  companion object {
    protected const val TAG = "HybridWirdGeneratorSpec"
  }

  // Default implementation of `HybridObject.toString()`
  override fun toString(): String {
    return "[HybridObject WirdGenerator]"
  }

  override fun createCxxPart(): CxxPart {
    return CxxPart(this)
  }

  // Methods
  abstract fun startProcessing(debouncePeriodMs: Double, cutoffPeriodMs: Double, emitDelayMs: Double): Promise<Unit>
  abstract fun stopProcessing(async: Boolean): Promise<Unit>
  abstract fun getCachedWirdSessions(iterationId: String): Promise<String?>
  abstract fun cacheWirdIteration(wirdId: String, iterationId: String): Promise<Unit>
  abstract fun cacheAllCurrentWirdIterationsAsync(includeArchived: Boolean): Promise<Unit>
  /**
   * This method differs from the Async variant above because it resolves with a nullable String
   * instead of Unit, so a caller can read a result when one exists.
   */
  abstract fun cacheAllCurrentWirdIterations(includeArchived: Boolean): Promise<String?>
  abstract fun cacheWirdIterationAsync(wirdId: String, iterationId: String): Promise<Unit>
  abstract fun generateWirdSessions(wirdJson: String, iterationJson: String): Promise<String?>
  abstract fun getValidCachedWirdIteration(wirdJson: String, iterationJson: String): Promise<String?>
  abstract fun getTodaysWirdsProgress(wirdIds: Array<String>): Promise<String?>
  /**
   * Listeners are held per key, and removeEventListener must be given the same key to drop one;
   * whether a repeated key replaces the earlier listener depends on the implementation.
   */
  abstract fun addEventListener(key: String, listener: (result: String) -> Unit)
  abstract fun removeEventListener(key: String)

  // Entry point used by the C++ side, which passes its own callback type
  @DoNotStrip
  @Keep
  private fun addEventListener_cxx(
    key: String,
    listener: Func_void_std__string,
  ) {
    addEventListener(key, listener)
  }

  @DoNotStrip
  @Keep
  protected open class CxxPart: HybridObject.CxxPart {
    constructor(javaPart: HybridWirdGeneratorSpec): super(javaPart)
    @FastNative
    external override fun initHybrid(): HybridData
  }

}
