package ai.zenvovo.shared.wird

/**
 * Defaults to flexible plans with empty collections; only byCompletionDate and
 * uncompletedAyahRanges can be reassigned.
 */
data class WirdProgress(
  // Whether this progress is for flexible schedule wirds or not.
  val forFlexiblePlans: Boolean = true,
  val ayahStats: MutableList<AyahStats?> = mutableListOf(),
  // List of ayah ranges with its stats.
  val byAyahRange: MutableList<AyahRangeProgress> = mutableListOf(),
  // Stats by day
  val byDay: MutableMap<String, DayStatsWithDate> = mutableMapOf(),
  var byCompletionDate: List<CompletionStats> = mutableListOf(),
  var uncompletedAyahRanges: List<QuranRange<Ayah>> = mutableListOf()
)
