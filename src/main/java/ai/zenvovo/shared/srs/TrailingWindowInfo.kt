/*
 * Immutable snapshot of a trailing window's coverage, mistakes, ayah IDs, timestamps and banked
 * flag.
 */
package ai.zenvovo.shared.srs

data class TrailingWindowInfo(
    val coverage: Double,
    val mistakes: Int,
    val ayahIds: List<Int>,
    val firstAyahId: Int,
    val lastTimestamp: Long,
    val firstTimestamp: Long,
    val banked: Boolean,
)
