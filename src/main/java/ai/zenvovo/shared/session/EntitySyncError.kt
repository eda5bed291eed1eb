/*
 * Serializable sync error holding a required message and an optional status that defaults to null.
 */
package ai.zenvovo.shared.session

import kotlinx.serialization.Serializable

@Serializable
data class EntitySyncError(
    val status: Int? = null,
    val message: String,
)
