/*
 * Always returns null, so no default factory is available here.
 */
package ai.zenvovo.shared.mic

internal fun getDefaultRecorderFactory(): RecorderFactory? = null
