/*
 * Holds one row of the cachedWirdSession table: the whole session object stored as a column, with
 * scalar columns next to it for filtering and ordering.
 */
package ai.zenvovo.shared.data

import ai.zenvovo.shared.wird.SessionStatus
import ai.zenvovo.shared.wird.WirdSession

import app.cash.sqldelight.ColumnAdapter

public data class CachedWirdSession(
  public val id: String,
  public val iterationId: String,
  public val wirdId: String,
  public val idx: Int,
  public val plannedStartAt: kotlin.Long?,
  public val plannedCompleteBy: kotlin.Long?,
  public val status: SessionStatus?,
  public val wirdSessionJson: WirdSession,
  public val completedAt: kotlin.Long?,
) {
  /**
   * Converts Int to Long and the status and session to String.
   */
  public class Adapter(
    public val idxAdapter: ColumnAdapter<Int, Long>,
    public val statusAdapter: ColumnAdapter<SessionStatus, String>,
    public val wirdSessionJsonAdapter: ColumnAdapter<WirdSession, String>,
  )
}
