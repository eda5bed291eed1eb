package ai.zenvovo.shared.data

/**
 * One row of selectLatestMemorizationSessionUpdatedAt: MAX(updatedAt), null when no row matches.
 */
public data class SelectLatestMemorizationSessionUpdatedAt(
  public val MAX: Long?,
)
