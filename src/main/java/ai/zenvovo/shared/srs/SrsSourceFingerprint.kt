/*
 * Sums up sessions by their count and their latest update and start times.
 */
package ai.zenvovo.shared.srs

data class SrsSourceFingerprint(
    val sessionsCount: Int,
    val maxUpdatedAt: Long,
    val maxStartedAt: Long,
)
