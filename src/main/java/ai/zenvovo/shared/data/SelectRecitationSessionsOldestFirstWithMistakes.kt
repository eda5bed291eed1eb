/*
 * Holds one flat row that combines a recitation session's fields with the fields of one attached
 * mistake record, so both can be read from a single value.
 */
package ai.zenvovo.shared.data

import ai.zenvovo.shared.wird.MistakeType
import ai.zenvovo.shared.wird.Position
import ai.zenvovo.shared.wird.RecitationMode
import ai.zenvovo.shared.wird.SessionType

/**
 * Fields up to syncedAt describe the session; from id_ onward they describe the mistake. Every
 * mistake field is nullable, so a row can hold a session with no mistake data. A trailing
 * underscore marks a mistake field whose name repeats a session field.
 */
data class SelectRecitationSessionsOldestFirstWithMistakes (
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
    val expectedTranscript: String?,
    val receivedTranscript: String?,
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
    val syncedAt_: Long?
)
