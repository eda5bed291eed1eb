/*
 * Process-wide flags that mute update flows during synced-data inserts.
 */
package ai.zenvovo.shared.app

import kotlinx.coroutines.flow.MutableStateFlow

object AppState {
    val isInsertingSyncedSessions  = MutableStateFlow<Boolean>(false)
    val isInsertingSyncedSpotTests  = MutableStateFlow<Boolean>(false)
}
