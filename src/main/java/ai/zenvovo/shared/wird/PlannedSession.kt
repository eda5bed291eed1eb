/*
 * Serializable plan for one reading session: a mutable list of ayah ranges, plus timing fields and
 * a unit that may be null.
 */
package ai.zenvovo.shared.wird

import kotlinx.serialization.Serializable

@Serializable
data class PlannedSession( // Consider a better name, e.g., DailyWirdSession
    var startAt: Long? = null,
    var completeBy: Long? = null,
    val ayahRanges: MutableList<QuranRange<Ayah>>,
    val unit: IdType? = null,
    val durationMs: Long? = null,
)
