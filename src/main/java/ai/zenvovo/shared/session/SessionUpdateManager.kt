/*
 * Records Quran reading, listening and off-platform sessions in the local database and returns
 * session data as JSON strings. Each method reads the clock with nowMs, finds or builds a Session,
 * and writes inside db.writeTx; new rows are inserted with syncedAt null. Listening calls go in
 * order: startListeningSession or resumeListeningSession creates or reopens a LISTEN row, then
 * updateListeningSessionPosition and stopListeningSession act on whatever
 * selectLatestListeningSession returns, adding the time elapsed since its endedAt. A page read
 * shortly after an active reading session extends that session instead of adding a row.
 */
package ai.zenvovo.shared.session

import ai.zenvovo.shared.DBManager
import ai.zenvovo.shared.getLastUpdatedUnsyncedQuranSession
import ai.zenvovo.shared.getStreakInfo
import ai.zenvovo.shared.insertSessions
import ai.zenvovo.shared.randomUUID
import ai.zenvovo.shared.writeTx
import ai.zenvovo.shared.app.JsonException
import ai.zenvovo.shared.app.Loggable
import ai.zenvovo.shared.app.SharedEventEmitter
import ai.zenvovo.shared.data.Database
import ai.zenvovo.shared.wird.Page
import ai.zenvovo.shared.wird.RecitationSessionMistake
import ai.zenvovo.shared.wird.Session
import ai.zenvovo.shared.wird.SessionType
import ai.zenvovo.shared.wird.Surah
import ai.zenvovo.shared.wird.ayahCount
import ai.zenvovo.shared.wird.ayahNumber
import ai.zenvovo.shared.wird.firstAyah
import ai.zenvovo.shared.wird.getStringifiedDate
import ai.zenvovo.shared.wird.json
import ai.zenvovo.shared.wird.lastAyah
import ai.zenvovo.shared.wird.maxId
import ai.zenvovo.shared.wird.minId
import ai.zenvovo.shared.wird.nowMs
import ai.zenvovo.shared.wird.prev
import ai.zenvovo.shared.wird.surahNumber

import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.encodeToString

/**
 * Keeps no session state in memory; each call re-queries the database, so the stored rows are the
 * only shared state between calls.
 */
class SessionUpdateManager(
    private val eventEmitter: SharedEventEmitter,
    private val lifecycleScope: CoroutineScope,
    private val dbManager: DBManager,
) : Loggable {
    /**
     * Asks dbManager for the database on every access rather than holding one instance.
     */
    private val db: Database
        get() = dbManager.db()

    fun markPageRead(pageNumber: Int, duration: Int) {
        val now = nowMs()

        val page = Page(pageNumber)
        val prevPage = page.prev(true)
        val firstAyahOfPage = page.firstAyah()
        val lastAyahOfPage = page.lastAyah()

        // The cutoff is five minutes (300000 ms) before now, and both this page's last ayah and
        // the previous page's last ayah are passed; any row the query returns is treated as the
        // session to extend.
        val activeSessionWithThisPage = db.sessionQueries
            .selectActiveReadingSession(
                now - 5 * 60 * 1000,
                lastAyahOfPage.surahNumber(),
                lastAyahOfPage.ayahNumber(),
                prevPage.lastAyah().surahNumber(),
                prevPage.lastAyah().ayahNumber(),
            )
            .executeAsOneOrNull()

        // Extending keeps the session's start ayah and startedAt, moves its end to this page's
        // last ayah and adds the new reading time to its duration.
        if (activeSessionWithThisPage != null) {
            // extend session with new pages read
            db.writeTx {
                sessionQueries.updateSessionRangeById(
                    endSurahNumber = lastAyahOfPage.surahNumber(),
                    endAyahNumber = lastAyahOfPage.ayahNumber(),
                    duration = activeSessionWithThisPage.duration + duration,
                    endedAt = now,
                    updatedAt = now,
                    id = activeSessionWithThisPage.id,
                )
            }
        } else {
            // create new session with this page
            db.writeTx {
                // The new session is backdated by the reading time: with now = 1000000 and
                // duration = 60000, startedAt and createdAt are 940000 and date is computed from
                // 940000, so reading that crosses midnight is dated to the day it began.
                insertSessions(
                    sessions = listOf(
                        Session(
                            id = randomUUID(),
                            sessionType = SessionType.READ,
                            createdAt = now - duration.toLong(),
                            startedAt = now - duration.toLong(),
                            endedAt = now,
                            updatedAt = now,
                            date = getStringifiedDate(now - duration.toLong()),
                            duration = duration.toLong(),
                            startSurahNumber = firstAyahOfPage.surahNumber(),
                            startAyahNumber = firstAyahOfPage.ayahNumber(),
                            endSurahNumber = lastAyahOfPage.surahNumber(),
                            endAyahNumber = lastAyahOfPage.ayahNumber(),
                            isDeleted = false,
                        )
                    ),
                    syncedAt = null,
                )
            }
        }
    }

    /**
     * Logs one ayah as read, with a fixed duration of 10000 ms that is backdated from now the same
     * way markPageRead does.
     */
    fun markAADRead(surahNumber: Int, ayahNumber: Int) {
        val now = nowMs()
        val duration = 10000L

        val session = Session(
            id = randomUUID(),
            sessionType = SessionType.READ,
            createdAt = now - duration,
            startedAt = now - duration,
            endedAt = now,
            updatedAt = now,
            date = getStringifiedDate(now - duration),
            duration = duration,
            startSurahNumber = surahNumber,
            startAyahNumber = ayahNumber,
            endSurahNumber = surahNumber,
            endAyahNumber = ayahNumber,
            isDeleted = false,
        )

        db.writeTx {
            insertSessions(
                sessions = listOf(session),
                syncedAt = null,
            )
        }
    }

    /**
     * Starts at zero duration with start and end on the same ayah; later position updates and
     * stopListeningSession grow both the range and the duration.
     */
    fun startListeningSession(surahNumber: Int, ayahNumber: Int) {
        val now = nowMs()

        val session = Session(
            id = randomUUID(),
            sessionType = SessionType.LISTEN,
            createdAt = now,
            startedAt = now,
            endedAt = now,
            updatedAt = now,
            date = getStringifiedDate(now),
            duration = 0,
            startSurahNumber = surahNumber,
            startAyahNumber = ayahNumber,
            endSurahNumber = surahNumber,
            endAyahNumber = ayahNumber,
            isDeleted = false,
        )
        db.writeTx {
            insertSessions(
                sessions = listOf(session),
                syncedAt = null,
            )
        }
    }

    /**
     * Example: the latest Quran session is LISTEN and ended 3 minutes ago, so that row is
     * reopened. If it is a READ session or ended 6 minutes ago, a new LISTEN row starts at the end
     * ayah of the latest listening session. If no listening session exists at all, the call
     * throws.
     */
    fun resumeListeningSession() {
        val now = nowMs()
        val previousSession = db.sessionQueries.selectLatestQuranSession().executeAsOneOrNull()
        val resumableSession = previousSession?.takeIf {
            it.sessionType == SessionType.LISTEN && (now - it.endedAt) < 5 * 60 * 1000
        }
        val sessionToResume = resumableSession
            ?: db.sessionQueries.selectLatestListeningSession().executeAsOneOrNull()
            ?: throw JsonException("Tried to resume listening session that does not exist")

        // if session has ended less than five minutes ago, just resume it
        if (resumableSession != null) {
            db.writeTx {
                // The same row is kept and given now as its time values; since stop and position
                // updates add now minus endedAt to the duration, moving endedAt to now keeps the
                // pause out of the total.
                sessionQueries.updateSessionEndTimeById(now, now, sessionToResume.id)
            }
        } else {
            db.writeTx {
                insertSessions(
                    sessions = listOf(
                        Session(
                            id = randomUUID(),
                            sessionType = SessionType.LISTEN,
                            createdAt = now,
                            startedAt = now,
                            endedAt = now,
                            updatedAt = now,
                            date = getStringifiedDate(now),
                            duration = 0,
                            startSurahNumber = sessionToResume.endSurahNumber,
                            startAyahNumber = sessionToResume.endAyahNumber,
                            endSurahNumber = sessionToResume.endSurahNumber,
                            endAyahNumber = sessionToResume.endAyahNumber,
                            isDeleted = false,
                        )
                    ),
                    syncedAt = null,
                )
            }
        }
    }

    /**
     * Whichever listening session is latest is closed; the call does not check that it was started
     * or resumed first.
     */
    fun stopListeningSession() {
        val sessionToCompleteIncrementally = db.sessionQueries.selectLatestListeningSession().executeAsOneOrNull()
            ?: throw JsonException("Tried to stop listening session that does not exist")
        val now = nowMs()
        // Example: duration 120000 and endedAt 10 s before now gives 130000. Calling this twice in
        // a row adds only the small gap between the calls, because each write moves endedAt to
        // now.
        val newDuration = sessionToCompleteIncrementally.duration + (now - sessionToCompleteIncrementally.endedAt)
        // A negative result means endedAt lies after the current clock; the exception carries
        // every timestamp to help diagnose it, and nothing is written.
        if (newDuration < 0) {
            throw JsonException(
                "Tried to stop listening session and got negative session duration",
                mapOf(
                    "id" to sessionToCompleteIncrementally.id,
                    "previousDuration" to sessionToCompleteIncrementally.duration,
                    "newDuration" to newDuration,
                    "now" to now,
                    "createdAt" to sessionToCompleteIncrementally.createdAt,
                    "startedAt" to sessionToCompleteIncrementally.startedAt,
                    "endedAt" to sessionToCompleteIncrementally.endedAt,
                    "updatedAt" to sessionToCompleteIncrementally.updatedAt,
                )
            )
        }

        db.writeTx {
            sessionQueries.updateSessionDurationById(now, now, newDuration, sessionToCompleteIncrementally.id)
        }
    }

    fun updateListeningSessionPosition(surahNumber: Int, ayahNumber: Int) {
        val now = nowMs()
        val sessionToCompleteIncrementally = db.sessionQueries.selectLatestListeningSession().executeAsOneOrNull()
            ?: throw JsonException("Tried to update listening session that does not exist")
        // Duration grows exactly as in stopListeningSession, so position updates and the final
        // stop together count each elapsed interval once.
        val newDuration = sessionToCompleteIncrementally.duration + (now - sessionToCompleteIncrementally.endedAt)
        if (newDuration < 0) {
            throw JsonException(
                "Tried to update listening session and got negative session duration",
                mapOf(
                    "id" to sessionToCompleteIncrementally.id,
                    "previousDuration" to sessionToCompleteIncrementally.duration,
                    "newDuration" to newDuration,
                    "now" to now,
                    "createdAt" to sessionToCompleteIncrementally.createdAt,
                    "startedAt" to sessionToCompleteIncrementally.startedAt,
                    "endedAt" to sessionToCompleteIncrementally.endedAt,
                    "updatedAt" to sessionToCompleteIncrementally.updatedAt,
                )
            )
        }
        // The end only moves forward. Example: if the stored end is 2:255 and the new position is
        // 2:200, the range is kept; for 3:1 or 2:255 the end becomes the given ayah.
        if (sessionToCompleteIncrementally.endSurahNumber > surahNumber ||
            (sessionToCompleteIncrementally.endSurahNumber == surahNumber && sessionToCompleteIncrementally.endAyahNumber > ayahNumber)
        ) {
            // leave the end page of the session as is, just update the date and the duration
            db.writeTx {
                sessionQueries.updateSessionDurationById(now, now, newDuration, sessionToCompleteIncrementally.id)
            }
        } else {
            // update the end page of the session to match the page we've just heard
            db.writeTx {
                sessionQueries.updateSessionRangeById(
                    endSurahNumber = surahNumber,
                    endAyahNumber = ayahNumber,
                    duration = newDuration,
                    endedAt = now,
                    updatedAt = now,
                    id = sessionToCompleteIncrementally.id,
                )
            }
        }
    }

    fun recordOffPlatformSession(
        startSurahNumber: Int,
        startAyahNumber: Int,
        endSurahNumber: Int,
        endAyahNumber: Int,
        dateStr: String,
        duration: Int,
        isMemorization: Boolean,
    ) {
        // dateStr must hold a numeric millisecond timestamp; toLong throws NumberFormatException
        // for anything else, before any validation or write.
        val timestamp = dateStr.toLong()
        // Both surah numbers must lie within Surah's id range and both ayah numbers between 1 and
        // that surah's ayah count; only these bounds are checked.
        if (startSurahNumber < Surah::class.minId() || endSurahNumber < Surah::class.minId() ||
            startSurahNumber > Surah::class.maxId() || endSurahNumber > Surah::class.maxId() ||
            startAyahNumber < 1 || endAyahNumber < 1 ||
            startAyahNumber > Surah(startSurahNumber).ayahCount() ||
            endAyahNumber > Surah(endSurahNumber).ayahCount()
        ) {
            throw JsonException(
                "Tried to record invalid off-platform session",
                mapOf(
                    "startSurahNumber" to startSurahNumber,
                    "startAyahNumber" to startAyahNumber,
                    "endSurahNumber" to endSurahNumber,
                    "endAyahNumber" to endAyahNumber,
                ),
            )
        }

        val now = nowMs()

        // createdAt and updatedAt use the real clock while startedAt, endedAt and date come from
        // the supplied timestamp; duration is added directly to the timestamp, so it is taken as
        // milliseconds.
        val session = Session(
            id = randomUUID(),
            sessionType = SessionType.OFF_PLATFORM,
            createdAt = now,
            startedAt = timestamp,
            endedAt = timestamp + duration,
            updatedAt = now,
            date = getStringifiedDate(timestamp),
            duration = duration.toLong(),
            isMemorization = isMemorization,
            startSurahNumber = startSurahNumber,
            startAyahNumber = startAyahNumber,
            endSurahNumber = endSurahNumber,
            endAyahNumber = endAyahNumber,
            isDeleted = false,
        )

        db.writeTx {
            insertSessions(
                sessions = listOf(session),
                syncedAt = null,
            )
        }
    }


    /**
     * The current time is passed along with the id to deleteSessionById.
     */
    fun deleteSession(sessionId: String) {
        db.writeTx {
            sessionQueries.deleteSessionById(nowMs(), sessionId)
        }
    }

    fun updateSessionMistake(sessionId: String, mistakeJson: String) {
        // The row to change is chosen by the id inside the decoded JSON, together with its removal
        // fields and updatedAt; a malformed string makes decodeFromString throw before the
        // transaction opens.
        val mistakeInfo = json.decodeFromString<RecitationSessionMistake>(mistakeJson)

        db.writeTx {
            mistakeQueries.updateSessionMistakeRemovalById(
                removedAt = mistakeInfo.removedAt,
                removedBy = mistakeInfo.removedBy,
                updatedAt = mistakeInfo.updatedAt,
                id = mistakeInfo.id
            )
        }
    }

    fun applySessionSyncingCorrection() {
        db.writeTx {
            // The correction query runs in a single write transaction with the current time as its
            // argument.
            sessionQueries.applySessionSyncingCorrection(nowMs())
        }
    }

    /**
     * Returns null when the query finds no unsynced Quran session, otherwise that session encoded
     * as JSON.
     */
    fun getLastUpdatedUnsyncedQuranSession(): String? {
        return db.getLastUpdatedUnsyncedQuranSession()?.let {
            json.encodeToString(it)
        }
    }

    fun getStreakInfo(): String {
        // Streak data is computed relative to today's date string, produced by the same
        // getStringifiedDate used to date sessions.
        val streakInfo = db.getStreakInfo(
            date = getStringifiedDate(nowMs()),
        )

        return json.encodeToString(streakInfo)
    }
}
