@file:JvmName("PendingRoundKt")

package ai.zenvovo.shared.srs

import ai.zenvovo.shared.wird.RecitationSessionMistake
import ai.zenvovo.shared.wird.Session
import ai.zenvovo.shared.wird.SessionType

/** Converts a [PendingRound] into a regular [Session]. */
fun PendingRound.toSession(): Session = Session(
    id = id,
    sessionType = SessionType.RECITE,
    createdAt = createdAt,
    startedAt = startedAt,
    endedAt = 0L,
    updatedAt = createdAt,
    date = date,
    duration = 0L,
    startSurahNumber = startSurahNumber,
    startAyahNumber = startAyahNumber,
    endSurahNumber = endSurahNumber,
    endAyahNumber = endAyahNumber,
    isDeleted = false,
    recitationMode = recitationMode,
    mistakes = mistakes.mapIndexed { index, mistake ->
        RecitationSessionMistake(
            id = "$id-$index",
            mistakeType = mistake.mistakeType,
            expectedTranscript = "",
            receivedTranscript = "",
            positions = mistake.positions,
            ayah = mistake.ayah,
            stateIndexStart = 0,
            stateIndexEnd = 0,
            startTimeMs = 0,
            endTimeMs = 0,
            createdAt = createdAt,
            updatedAt = createdAt,
        )
    },
)

/**
 * Adds the [pending] rounds whose id is not among the [stored] sessions, as sessions,
 * and returns everything ordered by start time. Returns [stored] unchanged when there
 * is nothing pending.
 */
fun withPendingRounds(stored: List<Session>, pending: List<PendingRound>): List<Session> {
    // With nothing pending, the stored list comes back as is and is not re-sorted.
    if (pending.isEmpty()) return stored
    // A stored session always wins over a pending round with the same id, so a confirmed round is
    // never listed twice.
    val confirmedIds = stored.mapTo(HashSet()) { it.id }
    // sortedBy is stable, so on equal startedAt stored sessions stay ahead of the added rounds.
    return (stored + pending.filter { it.id !in confirmedIds }.map { it.toSession() })
        .sortedBy { it.startedAt }
}
