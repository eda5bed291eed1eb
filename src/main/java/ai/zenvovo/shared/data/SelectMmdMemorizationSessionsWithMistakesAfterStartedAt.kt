/*
 * Holds one flat result row that pairs a session's columns with the columns of a single mistake
 * record, and as a data class it compares rows by value across every field.
 */
package ai.zenvovo.shared.data

import ai.zenvovo.shared.wird.MistakeType
import ai.zenvovo.shared.wird.Position
import ai.zenvovo.shared.wird.RecitationMode
import ai.zenvovo.shared.wird.SessionType

/**
 * Every field from id_ onward is nullable, so a row can carry a session with no mistake data; the
 * trailing underscore in id_, createdAt_ and updatedAt_ keeps those columns apart from the
 * session's own id, createdAt and updatedAt.
 */
data class SelectMmdMemorizationSessionsWithMistakesAfterStartedAt(
    val id: String,
    val groupId: String?,
    val sessionType: SessionType,
    val createdAt: Long,
    val startedAt: Long,
    val endedAt: Long,
    val updatedAt: Long,
    val date: String,
    val duration: Long,
    val isMemorization: Boolean?,
    val startSurahNumber: Int,
    val startAyahNumber: Int,
    val endSurahNumber: Int,
    val endAyahNumber: Int,
    val hasanat: Int?,
    val isDeleted: Boolean,
    val recitationMode: RecitationMode?,
    val hasAudio: Boolean?,
    val syncedAt: Long?,
    val id_: String?,
    val sessionId: String?,
    val mistakeType: MistakeType?,
    val positions: List<Position>?,
    val ayah: Int?,
    val correctedUpToWordNumber: Int?,
    val stateIndexStart: Int?,
    val stateIndexEnd: Int?,
    val startTimeMs: Int?,
    val endTimeMs: Int?,
    val createdAt_: Long?,
    val updatedAt_: Long?,
    val removedAt: Long?,
    val createdBy: Long?,
    val removedBy: Long?,
)
