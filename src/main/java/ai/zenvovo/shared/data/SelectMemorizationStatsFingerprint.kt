/*
 * Bundles four Long values about sessions and mistakes, and the generated data-class equality
 * compares all four.
 */
package ai.zenvovo.shared.data

data class SelectMemorizationStatsFingerprint(
    val sessionsCount: Long,
    val sessionsUpdatedAtSum: Long,
    val mistakesCount: Long,
    val mistakesUpdatedAtSum: Long,
)
