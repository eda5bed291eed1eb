/*
 * Lists the widget size families, each with an int value equal to its declaration position.
 */
package com.jalderix.nitro.zenvovo

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Widget family
 */
enum class WidgetFamily(val value: Int) {
    HOME_SMALL(0),
    HOME_MEDIUM(1),
    HOME_RESPONSIVE(2),
    ACCESSORY_INLINE(3),
    ACCESSORY_CIRCULAR(4),
    ACCESSORY_RECTANGULAR(5),
    /**
     * Inventory sorting and the deep-link strings use the entry itself or its ordinal, not value.
     */
    UNKNOWN(6); /* Unknown or unsupported family */

    @DoNotStrip
    @Keep
    companion object
}
