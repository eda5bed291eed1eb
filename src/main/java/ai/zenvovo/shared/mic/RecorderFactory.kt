/*
 * Builds the Android recorder bound to the supplied context.
 */
package ai.zenvovo.shared.mic

import android.content.Context

class RecorderFactory(private val context: Context) {
    fun createRecorder(): Recorder {
        return AndroidRecorder(context)
    }
}
