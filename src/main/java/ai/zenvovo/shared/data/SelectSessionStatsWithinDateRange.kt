/*
 * Holds one session's ayah id span, its duration in milliseconds and a recitation flag.
 */
package ai.zenvovo.shared.data

data class SelectSessionStatsWithinDateRange(
    val startAyahId: Long,
    val endAyahId: Long,
    val durationMs: Long,
    val isRecitation: Boolean
)
