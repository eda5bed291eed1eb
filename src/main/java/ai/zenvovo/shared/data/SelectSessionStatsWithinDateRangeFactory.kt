/*
 * Exposes the four date-range stats columns as a plain function value, so it can be passed
 * wherever a mapper of that shape is expected.
 */
package ai.zenvovo.shared.data

/**
 * Builds a [SelectSessionStatsWithinDateRange] row from its column values.
 */
object SelectSessionStatsWithinDateRangeFactory : (kotlin.Long, kotlin.Long, kotlin.Long, kotlin.Boolean) -> ai.zenvovo.shared.data.SelectSessionStatsWithinDateRange {
  /**
   * Passes the values through in order, unconverted.
   */
  public override fun `invoke`(
    filteredat: kotlin.Long,
    temporarydeletedat: kotlin.Long,
    LIKEExpression: kotlin.Long,
    `value`: kotlin.Boolean,
  ): ai.zenvovo.shared.data.SelectSessionStatsWithinDateRange =
      ai.zenvovo.shared.data.SelectSessionStatsWithinDateRange(filteredat, temporarydeletedat,
      LIKEExpression, `value`)
}
