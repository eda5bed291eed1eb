/*
 * Helpers for the Robolectric domain tests. They open a fresh non-WAL database, insert sessions in
 * one call, and build Sessions whose timestamps and mistakes derive from a few arguments. An event
 * emitter records events instead of sending them.
 */
package ai.zenvovo.shared

import ai.zenvovo.shared.app.SharedEventEmitter
import ai.zenvovo.shared.data.Database
import ai.zenvovo.shared.wird.MistakeType
import ai.zenvovo.shared.wird.Position
import ai.zenvovo.shared.wird.RecitationMode
import ai.zenvovo.shared.wird.RecitationSessionMistake
import ai.zenvovo.shared.wird.Session
import ai.zenvovo.shared.wird.SessionType
import ai.zenvovo.shared.wird.getStringifiedDate
import kotlinx.coroutines.flow.MutableStateFlow
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.LinkedBlockingQueue

/** Sessions, mistakes and a database for the domain tests. */
fun testDbManager(): DBManager = DBManager(DriverFactory(RuntimeEnvironment.getApplication())).also {
    // Initialised before returning, so callers can take db() at once.
    it.initDB("domain.db", isWalEnabled = false)
}

fun Database.add(vararg sessions: Session) = insertSessions(sessions.toList())

/**
 * createdAt and updatedAt equal startedAt, and endedAt is startedAt + duration. Each position
 * becomes one INCORRECT_WORDS mistake with id "<id>-m<index>" and ayah surah * 1000 + ayah, so
 * Position(112, 2, 1) gives 112002.
 */
fun session(
    id: String,
    start: Pair<Int, Int>,
    end: Pair<Int, Int>,
    startedAt: Long,
    type: SessionType = SessionType.RECITE,
    mode: RecitationMode? = RecitationMode.CORRECTION,
    isMemorization: Boolean = true,
    duration: Long = 60_000L,
    mistakes: List<Position> = emptyList(),
) = Session(
    id = id, sessionType = type, createdAt = startedAt, startedAt = startedAt, endedAt = startedAt + duration,
    updatedAt = startedAt, date = getStringifiedDate(startedAt), duration = duration, isMemorization = isMemorization,
    startSurahNumber = start.first, startAyahNumber = start.second, endSurahNumber = end.first, endAyahNumber = end.second,
    isDeleted = false, recitationMode = mode,
    mistakes = mistakes.mapIndexed { i, p ->
        RecitationSessionMistake(
            id = "$id-m$i", mistakeType = MistakeType.INCORRECT_WORDS, expectedTranscript = "", receivedTranscript = "",
            positions = listOf(p), ayah = p.surahNumber * 1000 + p.ayahNumber, stateIndexStart = 0, stateIndexEnd = 0,
            startTimeMs = 0, endTimeMs = 0, createdAt = startedAt, updatedAt = startedAt,
        )
    },
)

/** Keeps every event sent, in order. */
class RecordingEmitter : SharedEventEmitter {
    // A thread-safe queue, so events sent from other threads can be read here.
    val events = LinkedBlockingQueue<Pair<String, Any?>>()
    // Always reports no listeners; addListener and removeListener do nothing.
    override val hasListeners = MutableStateFlow(false)
    override fun sendEvent(eventName: String) { events.add(eventName to null) }
    override fun sendEvent(eventName: String, params: Any?) { events.add(eventName to params) }
    override fun addListener(eventName: String, listener: (String) -> Unit) {}
    override fun removeListener(eventName: String) {}
}
