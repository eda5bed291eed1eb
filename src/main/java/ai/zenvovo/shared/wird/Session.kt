/*
 * Holds one session record as an immutable serializable value: its timestamps, the start and end
 * surah and ayah numbers it covers, and optional details such as mistakes, states and audio.
 */
package ai.zenvovo.shared.wird

import kotlinx.serialization.Serializable

/**
 * Properties that default to null may be missing from input decoded with kotlinx.serialization;
 * every property without a default must be present or decoding fails.
 */
@Serializable
data class Session(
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
    val recitationMode: RecitationMode? = null,
    val mistakes: List<RecitationSessionMistake>? = null,
    val states: List<RecitationSessionState>? = null,
    val hasAudio: Boolean? = null,
)
