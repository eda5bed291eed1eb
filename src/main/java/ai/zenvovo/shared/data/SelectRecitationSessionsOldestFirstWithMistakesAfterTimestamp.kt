package ai.zenvovo.shared.data

import ai.zenvovo.shared.wird.MistakeType
import ai.zenvovo.shared.wird.Position
import ai.zenvovo.shared.wird.RecitationMode
import ai.zenvovo.shared.wird.SessionType

/**
 * Result type for SelectRecitationSessionsOldestFirstWithMistakesAfterTimestamp query.
 *
 * @property id Unique identifier for the session
 * @property groupId Identifier of the group (if part of a group)
 * @property sessionType Type of session
 * @property createdAt Timestamp when the session was created
 * @property startedAt Timestamp when the session started
 * @property endedAt Timestamp when the session ended
 * @property updatedAt Timestamp of last update
 * @property date Date of the session
 * @property duration Recitation duration
 * @property isMemorization Whether this session was part of memorization mode
 * @property startSurahNumber Starting Surah number
 * @property startAyahNumber Starting Ayah number within the Surah
 * @property endSurahNumber Ending Surah number
 * @property endAyahNumber Ending Ayah number within the Surah
 * @property hasanat Hasanat calculated for this session
 * @property isDeleted Soft-delete flag
 * @property recitationMode Recitation mode
 * @property hasAudio Whether this session has a saved audio recording
 * @property syncedAt Timestamp of the last server sync
 * @property id_ Unique identifier for the mistake
 * @property sessionId Identifier for the associated session
 * @property mistakeType Type of mistake
 * @property expectedTranscript Expected words in case of error
 * @property receivedTranscript Words that were spoken in case of error
 * @property ayah Ayah number where the mistake occurred
 * @property correctedUpToWordNumber Word number up to which the mistake was corrected
 * @property stateIndexStart Recitation state index when the mistake started
 * @property stateIndexEnd Recitation state index when the mistake ended
 * @property startTimeMs Time in milliseconds when the mistake started
 * @property endTimeMs Time in milliseconds when the mistake ended
 * @property createdAt_ Timestamp when the mistake was created
 * @property updatedAt_ Timestamp of last update of the mistake
 * @property removedAt Timestamp when the mistake was removed
 * @property createdBy ID of the user who created this mistake
 * @property removedBy ID of the user who removed this mistake (if any)
 * @property syncedAt_ Timestamp of the last server sync of the mistake
 */
data class SelectRecitationSessionsOldestFirstWithMistakesAfterTimestamp(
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
    val syncedAt_: Long?,
)
