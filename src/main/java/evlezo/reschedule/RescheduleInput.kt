package evlezo.reschedule

/**
 * History has the same raw form as in replay. initialCard goes to the scheduler unchanged.
 */
data class RescheduleInput<Time>(
  val history: List<RescheduleReview<Time>>,
  /**
   * Initial caller-owned card data.
   */
  val initialCard: Map<String, Any?>? = null
)
