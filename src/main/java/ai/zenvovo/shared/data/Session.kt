/*
 * Holds one session as an immutable value: its timing, its range from the start surah and ayah to
 * the end surah and ayah, and its flags. The nested Adapter groups the SQLDelight column adapters
 * for the fields that are not stored in their Kotlin form.
 */
package ai.zenvovo.shared.data

import ai.zenvovo.shared.wird.RecitationMode
import ai.zenvovo.shared.wird.SessionType
import app.cash.sqldelight.ColumnAdapter

data class Session(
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
) {
    /**
     * Maps the two enums to String and the five Int fields to Long, while nullable fields such as
     * hasanat still take non-null adapters.
     */
    class Adapter(
        val sessionTypeAdapter: ColumnAdapter<SessionType, String>,
        val startSurahNumberAdapter: ColumnAdapter<Int, Long>,
        val startAyahNumberAdapter: ColumnAdapter<Int, Long>,
        val endSurahNumberAdapter: ColumnAdapter<Int, Long>,
        val endAyahNumberAdapter: ColumnAdapter<Int, Long>,
        val hasanatAdapter: ColumnAdapter<Int, Long>,
        val recitationModeAdapter: ColumnAdapter<RecitationMode, String>,
    )
}
