/*
 * Adapts a flat list of session and mistake columns into a pair of Session and optional
 * RecitationSessionMistake by forwarding every argument, in order, to mapSessionWithMistakes. The
 * object keeps no state, and its invoke operator lets callers use the object itself as a function
 * with this exact parameter list.
 */
package ai.zenvovo.shared

import ai.zenvovo.shared.wird.MistakeType
import ai.zenvovo.shared.wird.Position
import ai.zenvovo.shared.wird.RecitationMode
import ai.zenvovo.shared.wird.RecitationSessionMistake
import ai.zenvovo.shared.wird.Session
import ai.zenvovo.shared.wird.SessionType

internal object SelectRecitationSessionsOldestFirstWithMistakesAfterTimestampMapper {
    /**
     * Session columns come first and the mistake columns after. Every mistake column is nullable,
     * and so is the second element of the returned pair.
     */
    operator fun invoke(
        sessionId: String,
        userId: String?,
        sessionType: SessionType,
        createdAt: Long,
        startedAt: Long,
        endedAt: Long,
        updatedAt: Long,
        title: String,
        duration: Long,
        completed: Boolean?,
        pages: Int,
        ayahCount: Int,
        startAyah: Int,
        endAyah: Int,
        score: Int?,
        isDeleted: Boolean,
        mode: RecitationMode?,
        hasAudio: Boolean?,
        lastSyncedAt: Long?,
        note: String?,
        remoteId: String?,
        mistakeType: MistakeType?,
        mistakeNote: String?,
        mistakeSource: String?,
        positions: List<Position>?,
        minorMistakes: Int?,
        majorMistakes: Int?,
        pageStart: Int?,
        pageEnd: Int?,
        ayahStart: Int?,
        ayahEnd: Int?,
        mistakeCreatedAt: Long?,
        mistakeUpdatedAt: Long?,
        mistakeStartedAt: Long?,
        mistakeEndedAt: Long?,
        mistakeLastAt: Long?,
        mistakeSyncedAt: Long?,
    ): Pair<Session, RecitationSessionMistake?> {
        // Arguments pass by position, so their order must match the parameter order of
        // mapSessionWithMistakes. For example, mistakeCreatedAt and mistakeUpdatedAt are both
        // Long?, so swapping them here would still compile and would silently swap the two
        // timestamps.
        return mapSessionWithMistakes(
            sessionId,
            userId,
            sessionType,
            createdAt,
            startedAt,
            endedAt,
            updatedAt,
            title,
            duration,
            completed,
            pages,
            ayahCount,
            startAyah,
            endAyah,
            score,
            isDeleted,
            mode,
            hasAudio,
            lastSyncedAt,
            note,
            remoteId,
            mistakeType,
            mistakeNote,
            mistakeSource,
            positions,
            minorMistakes,
            majorMistakes,
            pageStart,
            pageEnd,
            ayahStart,
            ayahEnd,
            mistakeCreatedAt,
            mistakeUpdatedAt,
            mistakeStartedAt,
            mistakeEndedAt,
            mistakeLastAt,
            mistakeSyncedAt,
        )
    }
}
