package com.jalderix.nitro.rnnitrosqlite

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip
import com.jalderix.nitro.core.HybridObject

import dalvik.annotation.optimization.FastNative

/**
 * A Kotlin class representing the NitroSQLiteOnLoad HybridObject.
 * Implement this abstract class to create Kotlin-based instances of NitroSQLiteOnLoad.
 */
@DoNotStrip
@Keep
@Suppress(
  "KotlinJniMissingFunction", "unused",
  "RedundantSuppression", "RedundantUnitReturnType", "SimplifyAssertNotNull", "FoldInitializerAndIfToElvis", "UNREACHABLE_CODE", "RedundantSemicolon", "LocalVariableName"
)
/**
 * Subclasses supply init(). The native peer is built through createCxxPart(), which each instance
 * calls with itself.
 */
abstract class HybridNitroSQLiteOnLoadSpec: HybridObject() {
  // Default implementation of `HybridObject.toString()`
  override fun toString(): String {
    return "[HybridObject NitroSQLiteOnLoad]"
  }

  /**
   * Binds a new CxxPart to this instance. Subclasses can override this to return their own CxxPart
   * subtype.
   */
  override fun createCxxPart(): CxxPart {
    return CxxPart(this)
  }

  // Methods
  abstract fun init(): Unit

  /**
   * Open and protected so that subclasses can extend the native side. initHybrid has no Kotlin
   * body and must come from the native library.
   */
  protected open class CxxPart(javaPart: HybridNitroSQLiteOnLoadSpec) : HybridObject.CxxPart(javaPart) {
    // C++ constructor (cannot be overridden in Kotlin)
    @FastNative
    protected external override fun initHybrid(): HybridData
  }
  
  companion object {
    protected const val TAG = "HybridNitroSQLiteOnLoadSpec"
  }
}
