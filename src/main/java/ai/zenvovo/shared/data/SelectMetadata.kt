/*
 * Holds eight read-only values for one id, including session maxima and a session count, and the
 * generated equals, hashCode and copy cover every field.
 */
package ai.zenvovo.shared.data

data class SelectMetadata(
    val id: String,
    val maxDate: String,
    val maxSessionUpdatedAt: Long,
    val maxSessionStartedAt: Long,
    val maxSessionId: String,
    val sessionsCount: Int,
    val createdAt: Long,
    val manualEntriesHash: Long,
)
