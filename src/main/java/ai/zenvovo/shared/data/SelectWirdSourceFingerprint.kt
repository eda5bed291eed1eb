/*
 * Holds six aggregate numbers; as a data class, instances are equal only when all six fields
 * match.
 */
package ai.zenvovo.shared.data

data class SelectWirdSourceFingerprint(
    val sessionsCount: Long,
    val startedSum: Double,
    val memorizationCount: Double,
    val startSum: Double,
    val endSum: Double,
    val totalMinutes: Long
)
