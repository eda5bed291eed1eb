/*
 * Declares the abstract Kotlin side of the AppManager hybrid object. Subclasses supply the
 * database, layout, canvas and listener methods. createCxxPart pairs each instance with a CxxPart,
 * whose native initHybrid returns the HybridData that links it to C++.
 */
package com.jalderix.nitro.zenvovo

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip
import com.jalderix.nitro.core.HybridObject
import com.jalderix.nitro.core.Promise
import dalvik.annotation.optimization.FastNative

/**
 * A Kotlin class representing the AppManager HybridObject.
 * Implement this abstract class to create Kotlin-based instances of AppManager.
 */
@DoNotStrip
@Keep
@Suppress(
    "KotlinJniMissingFunction", "unused",
    "RedundantSuppression", "RedundantUnitReturnType", "SimpleRedundantLet",
    "LocalVariableName", "PropertyName", "PrivatePropertyName"
)
abstract class HybridAppManagerSpec: HybridObject() {
  @Suppress("PropertyName")
  @DoNotStrip
  protected open class CxxPart(javaPart: HybridAppManagerSpec): HybridObject.CxxPart(javaPart) {

    /**
     * FastNative speeds up this JNI transition, but the native call must return quickly.
     */
    @DoNotStrip
    @FastNative
    override external fun initHybrid(): HybridData
  }

  companion object {
    protected const val TAG = "HybridAppManagerSpec"
  }

  /**
   * DoNotStrip and Keep stop code shrinkers from removing or renaming the abstract methods, which
   * native code reaches by name.
   */
  @DoNotStrip
  @Keep
  abstract fun initDB(dbName: String, isWalEnabled: Boolean): Promise<Unit>

  @DoNotStrip
  @Keep
  abstract fun closeDB(): Promise<Unit>

  @DoNotStrip
  @Keep
  abstract fun setMushafLayout(mushafLayout: String): Promise<Unit>

  @DoNotStrip
  @Keep
  abstract fun maxSkiaCanvasHeight(): Promise<Double>

  /**
   * Native code hands listeners over as Func_void_std__string. That type is passed where a
   * (message: String) -> Unit is expected, so it must itself be that function type, and it is
   * forwarded without wrapping.
   */
  @DoNotStrip
  @Keep
  private fun addEventListener_cxx(key: String, listener: Func_void_std__string) {
    this.addEventListener(key, listener)
  }

  @DoNotStrip
  @Keep
  abstract fun addEventListener(key: String, listener: (message: String) -> Unit)

  @DoNotStrip
  @Keep
  abstract fun removeEventListener(key: String)

  override fun toString(): String {
    return "[HybridObject ${ "AppManager" }]"
  }

  /**
   * Each call builds a new CxxPart bound to this instance.
   */
  override fun createCxxPart(): CxxPart {
    return CxxPart(this)
  }
}
