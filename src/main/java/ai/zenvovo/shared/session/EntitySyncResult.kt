/*
 * Serializable sync outcome holding a success flag, an optional error, and upload and download
 * counts that default to zero.
 */
package ai.zenvovo.shared.session

import kotlinx.serialization.Serializable

@Serializable
data class EntitySyncResult(
    val ok: Boolean,
    val error: EntitySyncError? = null,
    val uploadedCount: Int = 0,
    val downloadedCount: Int = 0,
)
