/*
 * Groups ayah ranges, nullable per-ayah stats, a millisecond duration and session ids.
 */
package ai.zenvovo.shared.wird

/**
 * Defaults give an empty record; copy() shares the mutable lists with the original.
 */
data class DayStats(
    val ayahRanges: MutableList<QuranRange<Ayah>> = mutableListOf(),
    val ayahStats: MutableList<AyahStats?> = mutableListOf(),
    val durationMs: Long = 0,
    val sessionIds: MutableList<String> = mutableListOf()
)
