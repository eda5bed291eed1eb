/*
 * Upload outcome: success flag, count, and an optional error defaulting to null.
 */
package ai.zenvovo.shared.session

data class UnsyncedEntityUploadResult(
    val ok: Boolean,
    val count: Int,
    val error: EntitySyncError? = null,
)
