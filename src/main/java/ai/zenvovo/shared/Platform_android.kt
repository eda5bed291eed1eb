package ai.zenvovo.shared

import android.graphics.Canvas
import com.vellenia.iqra.BuildConfig
import java.util.UUID

/**
 * Whether this is a debug build, from the app's generated BuildConfig.
 */
fun isDebug(): Boolean = BuildConfig.DEBUG

/**
 * A new random (version 4) UUID in its 36-character text form.
 */
fun randomUUID(): String = UUID.randomUUID().toString()

/**
 * The tallest bitmap a canvas can draw, which bounds the height of a Skia canvas.
 */
val maximumTextureHeight: Int
    get() = Canvas().maximumBitmapHeight

fun getPlatform(): Platform = AndroidPlatform()
