/*
 * Holds one recitation mistake as a serializable value: expected versus received transcript, ayah,
 * positions, state-index and millisecond ranges, plus creation, update and optional removal audit
 * fields.
 */
package ai.zenvovo.shared.wird

import kotlinx.serialization.Serializable

/**
 * Properties with a null default can be missing from decoded input and then read as null.
 */
@Serializable
data class RecitationSessionMistake(
    val id: String,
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
    val removedBy: Long? = null,
)
