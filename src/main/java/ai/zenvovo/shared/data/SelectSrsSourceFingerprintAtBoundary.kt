/*
 * Has the same fields as SelectSrsSourceFingerprint but is a separate data class, so the two types
 * never compare equal.
 */
package ai.zenvovo.shared.data

data class SelectSrsSourceFingerprintAtBoundary(
    val sessionsCount: Long,
    val maxUpdatedAt: Long?,
    val maxStartedAt: Long,
)
