/*
 * Holds one flat record that pairs a session's fields with the fields of a related mistake; as a
 * data class it gets value equality, copy and component functions.
 */
package ai.zenvovo.shared.data

import ai.zenvovo.shared.wird.MistakeType
import ai.zenvovo.shared.wird.Position
import ai.zenvovo.shared.wird.RecitationMode
import ai.zenvovo.shared.wird.SessionType

/**
 * Every field from id_ onward is nullable, so an instance can carry a full session with no mistake
 * data; the underscore-suffixed names keep the mistake's id, createdAt and updatedAt apart from
 * the session's own.
 */
data class SelectMemorizationSessionsWithMistakesNewestFirst (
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
