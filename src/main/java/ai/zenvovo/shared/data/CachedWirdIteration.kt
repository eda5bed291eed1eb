/*
 * Holds one cached iteration row, whose Adapter converts sessionsCount to a Long column and the
 * AyahStats list to a String column.
 */
package ai.zenvovo.shared.data

import ai.zenvovo.shared.wird.AyahStats
import app.cash.sqldelight.ColumnAdapter

public data class CachedWirdIteration(
  public val iterationId: String,
  public val wirdId: String,
  public val createdAt: Long,
  public val wirdUpdatedAt: Long,
  public val sessionsCount: Int,
  public val sessionsUpdatedAt: Long,
  public val ayahStats: List<AyahStats?>?,
) {
  public class Adapter(
    public val sessionsCountAdapter: ColumnAdapter<Int, Long>,
    public val ayahStatsAdapter: ColumnAdapter<List<AyahStats?>, String>,
  )
}
