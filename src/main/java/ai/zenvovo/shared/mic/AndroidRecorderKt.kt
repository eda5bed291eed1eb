package ai.zenvovo.shared.mic

import android.media.AudioRecord

/** Checks if the AudioRecord is properly initialized. */
internal val AudioRecord.isInitialized: Boolean
    get() = this.state == AudioRecord.STATE_INITIALIZED
