/*
 * Lists the widget types. WidgetAnalyticsInventory reports one entry per key, in this order.
 */
package com.jalderix.nitro.zenvovo

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Widget type enum.
 */
enum class WidgetKey(val value: Int) {
    AYAH_A_DAY(0),
    SEARCH(1),
    RECITE(2),
    MODE_SELECTION(3),
    MULTI_MODE(4),
    STREAK(5);

    @DoNotStrip
    @Keep
    companion object
}
