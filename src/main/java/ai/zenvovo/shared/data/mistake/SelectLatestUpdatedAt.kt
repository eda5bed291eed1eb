/*
 * Holds one query result row whose only column, MAX, is a nullable Long.
 */
package ai.zenvovo.shared.data.mistake

public data class SelectLatestUpdatedAt(
  public val MAX: Long?,
)
