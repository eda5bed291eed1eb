/*
 * Per-ayah stats for a range; completedAt defaults to null and the stats list is mutable.
 */
package ai.zenvovo.shared.wird

public data class CompletionStats(
    val ayahRange: QuranRange<Ayah>,
    val ayahStats: MutableList<AyahStats?>,
    val completedAt: Long? = null,
    val sessionIds: List<String>,
)
