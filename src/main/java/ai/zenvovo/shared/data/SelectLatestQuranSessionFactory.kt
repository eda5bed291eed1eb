/*
 * Creates a Session from the nineteen values of a latest-Quran-session row; the Function19
 * signature lets it be handed to the matching cursor mapper as its mapper.
 */
package ai.zenvovo.shared.data

import ai.zenvovo.shared.wird.RecitationMode
import ai.zenvovo.shared.wird.SessionType

internal object SelectLatestQuranSessionFactory : Function19<String, String?, SessionType, Long, Long, Long, Long, String, Long, Boolean?, Int, Int, Int, Int, Int?, Boolean, RecitationMode?, Boolean?, Long?, Session> {
  /**
   * Every argument is passed straight through, in declared order, to the Session constructor by
   * position, so changing this parameter order moves values into different Session fields.
   */
  override operator fun invoke(
    id: String,
    name: String?,
    sessionType: SessionType,
    createdAt: Long,
    startedAt: Long,
    endedAt: Long,
    updatedAt: Long,
    date: String,
    duration: Long,
    hasNote: Boolean?,
    startSurahNumber: Int,
    startAyahNumber: Int,
    endSurahNumber: Int,
    endAyahNumber: Int,
    hasanat: Int?,
    isDeleted: Boolean,
    recitationMode: RecitationMode?,
    isHidden: Boolean?,
    syncVersion: Long?,
  ) = Session(id, name, sessionType, createdAt, startedAt, endedAt, updatedAt, date, duration,
      hasNote, startSurahNumber, startAyahNumber, endSurahNumber, endAyahNumber, hasanat, isDeleted,
      recitationMode, isHidden, syncVersion)
}
