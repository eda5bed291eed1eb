package ai.zenvovo.shared.wird

/** If any stats exist, mark as completed. */
internal object IsCompletedCheck : (List<DayStatsWithDate>) -> Boolean {
  override operator fun invoke(sessionStats: List<DayStatsWithDate>): Boolean {
    // Any single entry counts as completed; an empty list means incomplete.
    return sessionStats.isNotEmpty()
  }
}
