package ai.zenvovo.shared.srs

import ai.zenvovo.shared.wird.RecitationMode
import kotlinx.serialization.Serializable

/**
 * A recitation round kept locally; it can be turned into a [ai.zenvovo.shared.wird.Session]
 * and merged with the stored sessions until one with the same id exists.
 */
@Serializable
data class PendingRound(
    val id: String,
    val createdAt: Long,
    val startedAt: Long,
    val date: String,
    val recitationMode: RecitationMode,
    val startSurahNumber: Int,
    val startAyahNumber: Int,
    val endSurahNumber: Int,
    val endAyahNumber: Int,
    val mistakes: List<PendingMistake> = emptyList(),
) {
    /**
     * Whether the round counts as a memorization session (the stored sessions' isMemorization):
     * a recitation in a memorization mode (correction, detection or test).
     */
    fun isMemorization(): Boolean =
        recitationMode == RecitationMode.CORRECTION ||
            recitationMode == RecitationMode.DETECTION ||
            recitationMode == RecitationMode.TEST
}
