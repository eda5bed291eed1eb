/*
 * Holds one query result row whose single column, MAX, is a nullable Long.
 */
package ai.zenvovo.shared.data.spotTest

public data class SelectLatestUpdatedAt(
  public val MAX: Long?,
)
