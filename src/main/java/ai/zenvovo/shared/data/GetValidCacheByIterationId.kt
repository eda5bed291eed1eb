/*
 * Carries one row: iteration and wird ids, timestamps, session count, and optional ayah-stats
 * JSON.
 */
package ai.zenvovo.shared.data

public data class GetValidCacheByIterationId(
  public val iterationId: String,
  public val wirdId: String,
  public val createdAt: Long,
  public val wirdUpdatedAt: Long,
  public val sessionsCount: Int,
  public val sessionsUpdatedAt: Long,
  public val ayahStatsJson: String?,
)
