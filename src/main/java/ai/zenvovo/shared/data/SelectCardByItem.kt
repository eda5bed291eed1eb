package ai.zenvovo.shared.data

/**
 * One row of selectCardByItem: the card's scheduling state and its JSON, in that query's SELECT
 * order.
 */
public data class SelectCardByItem(
  public val state: Int,
  public val dueAt: Long,
  public val stability: Double,
  public val difficulty: Double,
  public val elapsedDays: Double,
  public val scheduledDays: Double,
  public val reps: Int,
  public val lapses: Int,
  public val lastReviewAt: Long?,
  public val cardJson: String,
)
