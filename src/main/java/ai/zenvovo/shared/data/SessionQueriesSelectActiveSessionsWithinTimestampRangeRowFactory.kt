/*
 * Assembles a Session from nineteen decoded values, handing them to Session's constructor in the
 * same order, unchanged.
 */
package ai.zenvovo.shared.data

import ai.zenvovo.shared.wird.RecitationMode
import ai.zenvovo.shared.wird.SessionType
import kotlin.jvm.functions.Function19

/**
 * A single Function19 instance; its type arguments record every column's type and which columns
 * may be null.
 */
internal object SessionQueriesSelectActiveSessionsWithinTimestampRangeRowFactory : Function19<String, String?, SessionType,
    Long, Long, Long, Long, String, Long, Boolean?, Int, Int, Int, Int, Int?, Boolean, RecitationMode?, Boolean?,
    Long?, Session> {
  /**
   * The order must mirror Session's constructor, because swapping same-typed neighbours such as
   * startedAt and endedAt would still compile.
   */
  override fun invoke(
    id: String,
    label: String?,
    sessionType: SessionType,
    createdAt: Long,
    startedAt: Long,
    endedAt: Long,
    updatedAt: Long,
    date: String,
    timestamp: Long,
    completed: Boolean?,
    startSurahNumber: Int,
    startAyahNumber: Int,
    endSurahNumber: Int,
    endAyahNumber: Int,
    hasanat: Int?,
    isDeleted: Boolean,
    recitationMode: RecitationMode?,
    isPaused: Boolean?,
    pauseTime: Long?,
  ): Session = 
      Session(
      id,
      label,
      sessionType,
      createdAt,
      startedAt,
      endedAt,
      updatedAt,
      date,
      timestamp,
      completed,
      startSurahNumber,
      startAyahNumber,
      endSurahNumber,
      endAyahNumber,
      hasanat,
      isDeleted,
      recitationMode,
      isPaused,
      pauseTime
      )
}
