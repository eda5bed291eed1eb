/*
 * Holds one query result row whose single column, MAX, is a nullable Long.
 */
package ai.zenvovo.shared.data.session

public data class SelectLatestSyncedUpdatedAt(
  public val MAX: Long?,
)
