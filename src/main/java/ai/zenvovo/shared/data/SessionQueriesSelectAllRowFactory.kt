/*
 * Builds a Session from the nineteen already-decoded select-all values, passing each argument
 * straight through unchanged.
 */
package ai.zenvovo.shared.data

import ai.zenvovo.shared.wird.RecitationMode
import ai.zenvovo.shared.wird.SessionType

internal object SessionQueriesSelectAllRowFactory : Function19<String, String?, SessionType, Long,
    Long, Long, Long, String, Long, Boolean?, Int, Int, Int, Int, Int?, Boolean, RecitationMode?,
    Boolean?, Long?, Session> {
  /**
   * Argument order mirrors both the cursor mapper's column order and Session's constructor.
   * Swapping two same-typed values, such as pages and ayahs or any of the four Int range bounds,
   * would still compile but store them in the wrong fields.
   */
  override fun invoke(
    id: String,
    note: String?,
    sessionType: SessionType,
    pages: Long,
    ayahs: Long,
    correctCount: Long,
    mistakeCount: Long,
    date: String,
    createdAt: Long,
    synced: Boolean?,
    startSurahNumber: Int,
    startAyahNumber: Int,
    endSurahNumber: Int,
    endAyahNumber: Int,
    hasanat: Int?,
    completed: Boolean,
    recitationMode: RecitationMode?,
    deleted: Boolean?,
    updatedAt: Long?,
  ):
      Session = Session(
    id,
    note,
    sessionType,
    pages,
    ayahs,
    correctCount,
    mistakeCount,
    date,
    createdAt,
    synced,
    startSurahNumber,
    startAyahNumber,
    endSurahNumber,
    endAyahNumber,
    hasanat,
    completed,
    recitationMode,
    deleted,
    updatedAt,
  )
}
