package ai.zenvovo.shared

import com.vellenia.iqra.BuildConfig

/**
 * Whether this is a debug build, from the app's generated BuildConfig.
 */
fun isDebug(): Boolean = BuildConfig.DEBUG
