/*
 * Holds one recitation session as an immutable serializable value, with its timestamps, start and
 * end surah and ayah, mode, type and recorded mistakes.
 */
package ai.zenvovo.shared.wird

import kotlinx.serialization.Serializable

/**
 * With kotlinx.serialization, the four properties that default to null may be absent from decoded
 * input, while every other property must be present.
 */
@Serializable
data class RecitationSession(
    val id: String,
    val groupId: String? = null,
    val sessionType: SessionType,
    val createdAt: Long,
    val startedAt: Long,
    val endedAt: Long,
    val updatedAt: Long,
    val date: String,
    val duration: Long,
    val isMemorization: Boolean? = null,
    val startSurahNumber: Int,
    val startAyahNumber: Int,
    val endSurahNumber: Int,
    val endAyahNumber: Int,
    val hasanat: Int? = null,
    val isDeleted: Boolean,
    val recitationMode: RecitationMode,
    val mistakes: List<RecitationSessionMistake>,
    val states: List<RecitationSessionState>? = null,
    val hasAudio: Boolean
)
