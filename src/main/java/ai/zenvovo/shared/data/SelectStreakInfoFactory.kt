/*
 * Packs the three streak columns into a SelectStreakInfo, passing id, userid and startat through
 * in that order.
 */
package ai.zenvovo.shared.data

object SelectStreakInfoFactory : (kotlin.Long, kotlin.Long, kotlin.Long) -> ai.zenvovo.shared.data.SelectStreakInfo {
  public override fun `invoke`(
    id: kotlin.Long,
    userid: kotlin.Long,
    startat: kotlin.Long,
  ): ai.zenvovo.shared.data.SelectStreakInfo =
      ai.zenvovo.shared.data.SelectStreakInfo(id, userid, startat)
}
