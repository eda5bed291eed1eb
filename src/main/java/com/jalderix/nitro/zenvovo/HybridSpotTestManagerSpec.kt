package com.jalderix.nitro.zenvovo

import com.facebook.jni.HybridData
import com.jalderix.nitro.core.HybridObject
import com.jalderix.nitro.core.Promise
import dalvik.annotation.optimization.FastNative

/**
 * SpotTestManager
 *
 * A type representing HybridSpotTestManagerSpec.
 * When implementing this type in a class, don't forget to call the base constructor:
 * ```kotlin
 * class HybridSpotTestManager : HybridSpotTestManagerSpec() {
 *   // ...
 * }
 * ```
 */
public abstract class HybridSpotTestManagerSpec: HybridObject() {

  protected open class CxxPart(javaPart: HybridSpotTestManagerSpec): HybridObject.CxxPart(javaPart) {
    /**
     * FastNative speeds up this JNI call, and in return the native side must return quickly
     * without blocking.
     */
    @FastNative
    override external fun initHybrid(): HybridData
  }

  /**
   * Returns this class's own CxxPart so the native half is created for SpotTestManager.
   */
  protected override fun createCxxPart(): CxxPart {
    return CxxPart(this)
  }

  companion object {
    protected const val TAG: String = "HybridSpotTestManagerSpec"
  }

  public abstract fun start(authToken: String, appVersion: String): Promise<Unit>

  public abstract fun stop(): Promise<Unit>

  public abstract fun syncSpotTests(async: Boolean): Promise<EntitySyncResult>

  public abstract fun insertOrUpdateSpotTest(spotTestJson: String): Promise<Unit>

  /**
   * Every instance prints the same fixed text.
   */
  override fun toString(): String {
    return "[HybridObject SpotTestManager]"
  }
}
