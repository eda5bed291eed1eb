/*
 * Builds a Session from the nineteen values of a latest-listening-session row; its Function19
 * signature matches the cursor mapper's mapper parameter, so it can be passed there.
 */
package ai.zenvovo.shared.data

import ai.zenvovo.shared.wird.RecitationMode
import ai.zenvovo.shared.wird.SessionType

internal object SelectLatestListeningSessionFactory : Function19<String, String?, SessionType, Long, Long, Long, Long, String, Long, Boolean?, Int, Int, Int, Int, Int?, Boolean, RecitationMode?, Boolean?, Long?, Session> {
  /**
   * Forwards every argument unchanged and in this order to the Session constructor, which takes
   * them by position; reordering these parameters changes which Session field each value fills.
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
