/*
 * Groups one date's mutable lists of ayah ranges, ayah stats and session ids with a running
 * millisecond duration.
 */
package ai.zenvovo.shared.wird

import kotlinx.datetime.LocalDate

data class DayStatsWithDate(
    val date: LocalDate,
    val ayahRanges: MutableList<QuranRange<Ayah>> = mutableListOf(),
    val ayahStats: MutableList<AyahStats> = mutableListOf(),
    var durationMs: Long = 0,
    val sessionIds: MutableList<String> = mutableListOf(),
)
