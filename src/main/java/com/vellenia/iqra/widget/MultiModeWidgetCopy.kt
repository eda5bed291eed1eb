/*
 * Holds the text and reading direction for the multi-mode widget, read from the
 * "multi_mode_widget_data" preferences. A string with no stored value falls back to its bundled
 * resource, and isRtl defaults to false when unset.
 */
package com.vellenia.iqra.widget

import android.content.Context
import android.content.SharedPreferences
import com.vellenia.iqra.R

data class MultiModeWidgetCopy(
    val isRtl: Boolean,
    val navigateWithText: String,
    val searchPlaceholder: String,
    val surah: String,
    val search: String,
    val listen: String,
    val spotTesting: String,
    val recite: String,
) {
    companion object {
        /**
         * Preferences are read on every call with no caching, so values written later are picked
         * up by the next call.
         */
        fun current(context: Context): MultiModeWidgetCopy {
            val prefs: SharedPreferences = context.getSharedPreferences("multi_mode_widget_data", Context.MODE_PRIVATE)

            // Stored value if present, otherwise the bundled string resource
            fun string(key: String, resId: Int): String =
                prefs.getString(key, null) ?: context.getString(resId)

            // Every key is read separately, so a partly filled store mixes stored values with
            // resource defaults.
            return MultiModeWidgetCopy(
                isRtl = prefs.getBoolean("is_rtl", false),
                navigateWithText = string("navigate_with_text", R.string.widget_multi_mode_navigate_with_text),
                searchPlaceholder = string("search_placeholder", R.string.widget_multi_mode_search_placeholder),
                surah = string("surah", R.string.widget_multi_mode_surah),
                search = string("search", R.string.widget_multi_mode_search),
                listen = string("listen", R.string.widget_multi_mode_listen),
                spotTesting = string("spot_testing", R.string.widget_multi_mode_spot_testing),
                recite = string("recite", R.string.widget_multi_mode_recite),
            )
        }
    }
}
