package ai.zenvovo.shared.data

import ai.zenvovo.shared.wird.MistakeType
import ai.zenvovo.shared.wird.Position
import ai.zenvovo.shared.wird.RecitationMode
import ai.zenvovo.shared.wird.SessionType

// Builds one joined session/mistake row from the 36 decoded columns.
internal val memorizationSessionsNewestFirstMapper = {
    id: String,
    userId: String?,
    sessionType: SessionType,
    startTime: Long,
    endTime: Long,
    wordCount: Long,
    ayahCount: Long,
    date: String,
    durationSeconds: Long,
    completed: Boolean?,
    startSurahNumber: Int,
    startAyahNumber: Int,
    endSurahNumber: Int,
    endAyahNumber: Int,
    hasanat: Int?,
    hidden: Boolean,
    recitationMode: RecitationMode?,
    synced: Boolean?,
    version: Long?,
    mistakeId: String?,
    mistakeSessionId: String?,
    mistakeType: MistakeType?,
    mistakeWord: String?,
    mistakeCorrection: String?,
    positions: List<Position>?,
    ayah: Int?,
    stateIndexStart: Int?,
    stateIndexEnd: Int?,
    startTimeMs: Int?,
    endTimeMs: Int?,
    surah: Long?,
    page: Long?,
    line: Long?,
    wordIndex: Long?,
    createdAt: Long?,
    updatedAt: Long?,
    ->
    SelectMemorizationSessionsWithMistakesNewestFirst(
        id, userId, sessionType, startTime, endTime, wordCount, ayahCount, date, durationSeconds, completed,
        startSurahNumber, startAyahNumber, endSurahNumber, endAyahNumber, hasanat, hidden, recitationMode, synced,
        version, mistakeId, mistakeSessionId, mistakeType, mistakeWord, mistakeCorrection, positions, ayah,
        stateIndexStart, stateIndexEnd, startTimeMs, endTimeMs, surah, page, line, wordIndex, createdAt, updatedAt,
    )
}
