/*
 * Holds one mistake record: its type, expected versus received transcript, word positions, ayah,
 * state-index and millisecond ranges, and creation and removal stamps.
 */
package ai.zenvovo.shared.wird

import kotlinx.serialization.Serializable

/**
 * Fields defaulting to null may be absent from decoded input, while every other field must be
 * present or kotlinx.serialization fails decoding.
 */
@Serializable
data class MistakeFromApi(
    val id: String,
    val sessionId: String,
    val mistakeType: MistakeType,
    val expectedTranscript: String,
    val receivedTranscript: String,
    val positions: List<Position>,
    val ayah: Int,
    val correctedUpToWordNumber: Int? = null,
    val stateIndexStart: Int,
    val stateIndexEnd: Int,
    val startTimeMs: Int,
    val endTimeMs: Int,
    val createdAt: Long,
    val updatedAt: Long,
    val removedAt: Long? = null,
    val createdBy: Long? = null,
    val removedBy: Long? = null
)
