/*
 * Holds one flat row that pairs a memorization session's fields with a single mistake's fields.
 * Each instance carries only one mistakeType and one positions list, so a session with several
 * mistakes needs several instances.
 */
package ai.zenvovo.shared.data

import ai.zenvovo.shared.wird.MistakeType
import ai.zenvovo.shared.wird.Position
import ai.zenvovo.shared.wird.RecitationMode
import ai.zenvovo.shared.wird.SessionType

/**
 * Every field after syncedAt is nullable, so an instance can carry a session whose mistake fields
 * are all null. The trailing underscores on id_, createdAt_ and updatedAt_ keep those fields apart
 * from the session's own id, createdAt and updatedAt.
 */
public data class SelectMmdMemorizationSessionsWithMistakesOldestFirst(
  public val id: String,
  public val groupId: String?,
  public val sessionType: SessionType,
  public val createdAt: Long,
  public val startedAt: Long,
  public val endedAt: Long,
  public val updatedAt: Long,
  public val date: String,
  public val duration: Long,
  public val isMemorization: Boolean?,
  public val startSurahNumber: Int,
  public val startAyahNumber: Int,
  public val endSurahNumber: Int,
  public val endAyahNumber: Int,
  public val hasanat: Int?,
  public val isDeleted: Boolean,
  public val recitationMode: RecitationMode?,
  public val hasAudio: Boolean?,
  public val syncedAt: Long?,
  public val id_: String?,
  public val sessionId: String?,
  public val mistakeType: MistakeType?,
  public val positions: List<Position>?,
  public val ayah: Int?,
  public val correctedUpToWordNumber: Int?,
  public val stateIndexStart: Int?,
  public val stateIndexEnd: Int?,
  public val startTimeMs: Int?,
  public val endTimeMs: Int?,
  public val createdAt_: Long?,
  public val updatedAt_: Long?,
  public val removedAt: Long?,
  public val createdBy: Long?,
  public val removedBy: Long?,
)
