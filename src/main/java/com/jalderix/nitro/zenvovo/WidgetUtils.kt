package com.jalderix.nitro.zenvovo

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Helpers shared by the home-screen widgets and HybridWidgetManager: the local date keys the JS
 * side writes (yyyy-MM-dd), bitmaps sized for RemoteViews, and the tap intents that open a
 * zenvovo:// deep link in the app.
 */
object WidgetUtils {
  /** Longest side a widget bitmap keeps; larger images are scaled down to it. */
  private const val MAX_BITMAP_SIDE_PX = 1024

  /** Today's local date as yyyy-MM-dd, the form the JS side uses for its date keys. */
  fun todayString(): String = formatDate(Date())

  /** Formats with Locale.US so the digits stay ASCII and the result can be matched as a key. */
  fun formatDate(date: Date): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date)

  /**
   * Returns the bitmap itself when it fits, otherwise a copy scaled down (aspect ratio kept) so
   * its longest side is MAX_BITMAP_SIDE_PX, which keeps RemoteViews under the widget memory limit.
   */
  fun scaleBitmap(bitmap: Bitmap): Bitmap {
    val longest = max(bitmap.width, bitmap.height)
    if (longest <= MAX_BITMAP_SIDE_PX) return bitmap
    val scale = MAX_BITMAP_SIDE_PX.toFloat() / longest
    return Bitmap.createScaledBitmap(
      bitmap,
      (bitmap.width * scale).roundToInt().coerceAtLeast(1),
      (bitmap.height * scale).roundToInt().coerceAtLeast(1),
      true,
    )
  }

  /**
   * An activity PendingIntent that views [deepLink] inside this app. The request code keeps the
   * intents of different widgets and controls apart.
   */
  fun buildDeepLinkPendingIntent(context: Context, deepLink: String, requestCode: Int): PendingIntent {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(deepLink)).apply {
      setPackage(context.packageName)
      flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
    }
    return PendingIntent.getActivity(
      context,
      requestCode,
      intent,
      PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
    )
  }
}
