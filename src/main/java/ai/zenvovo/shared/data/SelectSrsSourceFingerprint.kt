/*
 * Holds a session count plus the latest updatedAt and startedAt values, compared as one value.
 */
package ai.zenvovo.shared.data

data class SelectSrsSourceFingerprint(
    val sessionsCount: Long,
    val maxUpdatedAt: Long?,
    val maxStartedAt: Long,
)
