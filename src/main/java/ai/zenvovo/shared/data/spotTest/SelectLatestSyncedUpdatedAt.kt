/*
 * Holds one query result row whose only column, MAX, is a nullable Long.
 */
package ai.zenvovo.shared.data.spotTest

public data class SelectLatestSyncedUpdatedAt(
  public val MAX: Long?,
)
