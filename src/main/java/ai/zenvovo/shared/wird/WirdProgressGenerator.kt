package ai.zenvovo.shared.wird

import kotlin.math.max
import kotlin.math.roundToLong

const val maxMissingAyahs = 3
/**
 * This is 4/30 ≈ 0.1333, the page-position span a gap may cover and still be treated as complete.
 */
const val maxMissingPages = 4.0 / 30

/**
 * Handles session processing for strict order reviews, ensuring that they are completed
 * in the right order
 */
fun ensureCanProgressInStrictOrder(
    session: Session,
    sessionFirstAyahId: Int,
    ayahStats: MutableList<AyahStats?>,
    idxOffset: Int,
    latestCompletionTime: Long,
    lastCompletedAyahId: Int,
): Boolean {
    // We can only progress with current session if the time is after the last
    // uninterrupted (continuous) progress
    if (session.startedAt <= latestCompletionTime) return false

    // And only if at most three ayahs, spanning no more than maxMissingPages,
    // are missing between the last completed ayah and this session.
    if (sessionFirstAyahId - lastCompletedAyahId > maxMissingAyahs + 1 || ayahPagePositions[sessionFirstAyahId - 1] - ayahPagePositions[lastCompletedAyahId] > maxMissingPages
    ) return false

    // Mark the small gap of up to 3 ayahs as completed by this session
    for (i in lastCompletedAyahId + 1 until sessionFirstAyahId) {
        // The gap check lets sessionFirstAyahId exceed lastCompletedAyahId by at most 4. For
        // example, last 10 and first 14 fills ayahs 11, 12 and 13, each with one completion, no
        // mistakes and this session's id.
        ayahStats[i - idxOffset] = AyahStats(
            i,
            session.startedAt, session.date, 1, 0,
            mutableListOf(session.id), session.startedAt
        )
    }
    return true
}

/**
 * Processes the individual session, assigning per ayah progress information
 *
 * Like generateAyahStats, the ayahStats array is passed to build up more than
 * one range's progress if the session spans multiple ranges.
 *
 * **Important**: It expects the session to not wrap around, i.e. it expects
 *  the session to have a normal direction (start precedes end).
 */
fun processSession(
    session: Session,
    ayahRange: QuranRange<Ayah>,
    isStrictOrder: Boolean,
    ayahStats: MutableList<AyahStats?>,
    latestCompletionTime: Long,
    lastCompletedAyahId: Int,
    progress: WirdProgress,
    activeMistakeAyahs: Set<Int>,
): Int {
    // This shadows the parameter so it can be advanced; the returned value is threaded by the
    // caller into the next session.
    var lastCompletedAyahId = lastCompletedAyahId

    if (session.isOverlappingRange(ayahRange)) {
        // Clamp the session to the target ayah range
        val sessionFirstAyahId = ayahToId(session.startSurahNumber, session.startAyahNumber).coerceAtLeast(ayahRange.start.ayahId())
        val sessionLastAyahId = ayahToId(session.endSurahNumber, session.endAyahNumber).coerceAtMost(ayahRange.end.ayahId())
        // Index 0 of ayahStats is the range's first ayah, and the clamping above keeps every idx
        // inside the list.
        val idxOffset = ayahRange.start.ayahId()

        // We can only make progress if the session is in order, and if the session was
        // within 3 ayahs of the last place that we are allowed to continue from
        if (isStrictOrder && !ensureCanProgressInStrictOrder(
                session,
                sessionFirstAyahId,
                ayahStats,
                idxOffset,
                latestCompletionTime,
                lastCompletedAyahId
            )
        ) return lastCompletedAyahId // abort assignment from this session

        // There is one DayStatsWithDate per session date, created on first use. Each part of a
        // split wrap-around session adds its own range, duration share and a copy of the session
        // id.
        val dayStats = if (!progress.forFlexiblePlans) null else progress.byDay
            .getOrPut(session.date) { DayStatsWithDate(date = getLocalDateFromString(session.date)) }
            .also { it.ayahRanges += newAyahIdRange(sessionFirstAyahId, sessionLastAyahId) }
            .also { it.sessionIds += session.id }
            .also { it.durationMs += session.duration }

        // We ignore mistake ayahs found within surahs without mistake tracking
        val mistakeAyahs = if (!session.countsMistakes()) emptySet() else activeMistakeAyahs

        for (ayahId in sessionFirstAyahId..sessionLastAyahId) {
            val isMistake = mistakeAyahs.any { it == idToHash(ayahId) }
            val idx = ayahId - idxOffset

            // The idx indexes into the ayahStats array, which initialized to null
            // initialize on first encounter
            val completionStats = ayahStats[idx] ?: AyahStats(
                ayahId,
                session.startedAt,
                session.date,
                lastCompletedAt = session.startedAt
            )
                .also { ayahStats[idx] = it }

            // Update overall session completion stats
            if (session.startedAt < completionStats.completedAt) {
                completionStats.completedAt = session.startedAt
                completionStats.completedDate = session.date
            }
            completionStats.lastCompletedAt =
                max(completionStats.lastCompletedAt ?: session.startedAt, session.startedAt)
            completionStats.completionCount += 1
            completionStats.mistakeCount += if (isMistake) 1 else 0

            // Also add any sessions that completed this ayah to the day-specific stats
            if (dayStats != null) {
                dayStats.ayahStats += AyahStats(
                    ayahId,
                    session.startedAt,
                    session.date,
                    1,
                    if (isMistake) 1 else 0,
                    mutableListOf(session.id),
                    session.startedAt
                )
                // Per-ayah sessionIds are only recorded for flexible plans, the only case where
                // dayStats exists.
                completionStats.sessionIds += session.id
            }
        }
        // This never moves back, so a session over earlier ayahs cannot lower the continuation
        // point.
        lastCompletedAyahId = max(lastCompletedAyahId, sessionLastAyahId)
    }
    return lastCompletedAyahId
}

/**
 * Gaps still open at the end of the list are never filled, since only a following non-null slot
 * closes a gap. Filled slots copy the closing ayah's dates and its first session id.
 */
fun fillSmallGaps(ayahStats: MutableList<AyahStats?>, idxOffset: Int) {
    var firstOpenIndex = -1

    fun id(i: Int) = newAyah(idToHash(i + idxOffset))

    for (idx in ayahStats.indices) {
        val stats = ayahStats[idx]
        // Connect any gaps that span no more than maxMissingPages. If the number of
        // missing pages is not larger than 0.1333 it is sufficient to complete the
        // review to not have any blank pages
        if (stats == null && firstOpenIndex == -1) {
            // open brand new gap
            firstOpenIndex = idx
        } else if (stats != null && firstOpenIndex != -1) {
            // We encountered a non-null value after a null gap.
            // Is the start of the gap within maxMissingPages from the current location?
            if (id(idx).startPage() - id(firstOpenIndex).startPage() <= maxMissingPages) {
                // If so fill the gap up, so that all ayahs between firstOpenIndex (inclusively)
                // and idx (exclusively) have ayahStats that are replicas of the current ayahStats
                // with a single completion
                for (i in firstOpenIndex until idx) {
                    ayahStats[i] = AyahStats(
                        id(i).ayahId(),
                        // Simply use the completion stats from the next known ayah
                        stats.completedAt,
                        stats.completedDate,
                        1,
                        0, // simply assume no mistakes
                        stats.sessionIds.take(1).toMutableList(), // pick one session arbitrarily
                        stats.lastCompletedAt
                    )
                }
            }
            // The gap is reset whether or not it was filled, so a gap too wide to fill stays null
            // and the next null opens a new one.
            firstOpenIndex = -1
        }
    }
}

fun Session.ayahRange(): QuranRange<Ayah> = newAyahRange(
    newAyah(ayahToHash(startSurahNumber, startAyahNumber)),
    newAyah(ayahToHash(endSurahNumber, endAyahNumber)),
)

/**
 * Helper to split up a wrap-around session (err, I mean wrap-down session) into two
 * sessions for easier processing
 */
fun Session.splitWrapAroundSession(): List<Session> {
    val range = this.ayahRange()
    if (!range.isReversed()) return listOf(this)

    // The first part runs from the start to 114:6 and the second from newAyah(1001) to the
    // original end; all other fields are copied.
    val r1 = newAyahRange(range.start, newAyah(LAST_AYAH_ID))
    val r2 = newAyahRange(newAyah(FIRST_AYAH_ID), range.end)

    // Duration split proportionally to the page count of each part
    val ratio = r1.pageCount() / (r1.pageCount() + r2.pageCount())

    val sess1 = this.copy(
        duration = (this.duration * ratio).roundToLong(),
        startSurahNumber = r1.start.surahNumber(),
        startAyahNumber = r1.start.ayahNumber(),
        endSurahNumber = r1.end.surahNumber(),
        endAyahNumber = r1.end.ayahNumber(),
    )
    val sess2 = this.copy(
        duration = this.duration - sess1.duration,
        startSurahNumber = r2.start.surahNumber(),
        startAyahNumber = r2.start.ayahNumber(),
        endSurahNumber = r2.end.surahNumber(),
        endAyahNumber = r2.end.ayahNumber(),
    )
    return listOf(sess1, sess2)
}

/**
 * Converts the session list into completion stats from the perspective
 * of the target ayah range.
 */
fun generateAyahStatsFromSessions(
    sessions: List<Session>,
    ayahRange: QuranRange<Ayah>,
    isStrictOrder: Boolean,
    progress: WirdProgress,
    mistakeAyahsBySession: Map<String, Set<Int>>,
): MutableList<AyahStats?> {
    val ayahStats: MutableList<AyahStats?> = MutableList(ayahRange.ayahCount().toInt()) { null }
    // This starts just before the range's first ayah, so under strict order the first accepted
    // session must begin no more than 3 ayahs after it.
    var lastCompletedAyahId = ayahRange.start.ayahId() - 1

    // For strict order, continue only from the latest completion among the last
    // few ayahs of the previous ranges, if it leaves no larger gap than allowed
    var minAllowedLatestCompletionTime = 0L
    if (isStrictOrder && progress.ayahStats.isNotEmpty()) {
        var canContinue = false
        // Scans back over at most the last maxMissingAyahs slots of earlier ranges and stops at
        // the first non-null one. If all of them are null, canContinue stays false and this range
        // gets no progress at all.
        for (offset in 1..minOf(maxMissingAyahs, progress.ayahStats.size)) {
            val stats = progress.ayahStats.getOrNull(progress.ayahStats.size - offset) ?: continue
            minAllowedLatestCompletionTime = stats.completedAt
            // Continuing is allowed if the previous range's final ayah is done, or if the blank
            // ayahs after the found one span at most maxMissingPages.
            canContinue = offset == 1 ||
                ayahPagePositions[stats.ayahId + offset] - ayahPagePositions[stats.ayahId] <= maxMissingPages
            break
        }
        if (!canContinue) return ayahStats
    }

    for (session in sessions) {
        val activeMistakeAyahs = mistakeAyahsBySession
            .getOrDefault(session.id, emptySet())

        // An end before the start marks a wrap past the last ayah, which processSession cannot
        // take directly.
        val sessionRanges = if (ayahToId(session.endSurahNumber, session.endAyahNumber) >= ayahToId(session.startSurahNumber, session.startAyahNumber)) {
            listOf(session)
        } else {
            // Wrap-around session
            session.splitWrapAroundSession()
        }
        for (sr in sessionRanges) {
            // lastCompletedAyahId is carried across sessions in list order. Under strict order, a
            // session can only extend progress made by sessions earlier in the list.
            lastCompletedAyahId = processSession(
                sr,
                ayahRange,
                isStrictOrder,
                ayahStats,
                minAllowedLatestCompletionTime,
                lastCompletedAyahId,
                progress,
                activeMistakeAyahs,
            )
        }
    }
    // Strict order only fills the gaps of up to maxMissingAyahs that it accepts; page-based gap
    // filling applies to free order only.
    if (!isStrictOrder) {
        // Connect any gaps that leave no blank pages. If the number of missing pages
        // is not larger than 0.1333 it is sufficient to complete the review to not
        // have any blank pages
        fillSmallGaps(ayahStats, ayahRange.start.firstAyah().ayahId())
    }

    return ayahStats
}
/**
 * Groups uninterrupted runs of ayahs completed on the same date into individual completions.
 */
fun partitionProgressByCompletionDate(progress: WirdProgress): List<CompletionStats> {
    val res = mutableListOf<CompletionStats>()

    progress.byAyahRange.forEach { (ayahRange, stats) ->
        // Start with the completion of the first ayah in this range
        val rangeStart = ayahRange.start.ayahId()
        var currDate = stats.firstOrNull()?.completedAt
        var currCompletionDate = stats.firstOrNull()?.completedDate
        var currIds = mutableSetOf<String>()
        var start = rangeStart
        // Index 0 never starts a new run, since currDate and currCompletionDate come from the
        // first slot. Null slots form their own runs with a null completedAt, which
        // generateWirdProgress reports as uncompleted.
        for ((idx, ayahStats) in stats.withIndex()) {
            // Add the ended review if either changed completion date or no longer completed
            if (ayahStats == null && currDate != null || ayahStats != null && (currDate == null || currCompletionDate != ayahStats.completedDate)) {
                // Include ayahs up and to `rangeStart + idx` (exclusive)
                res += CompletionStats(
                    newAyahIdRange(start, rangeStart + idx - 1),
                    stats.subList(start - rangeStart, idx).toMutableList(),
                    currDate,
                    currIds.toMutableList(),
                )

                currDate = ayahStats?.completedAt
                currCompletionDate = ayahStats?.completedDate
                currIds = mutableSetOf()
                start = rangeStart + idx
            }
            // This is a set, so a session covering many ayahs in the run is listed once.
            currIds += ayahStats?.sessionIds ?: emptySet()
        }
        // Add the last review
        res += CompletionStats(
            newAyahIdRange(start, ayahRange.end.ayahId()),
            stats.subList(start - rangeStart, stats.size).toMutableList(),
            currDate,
            currIds.toMutableList(),
        )
    }
    return res
}

/**
 * The ayah ranges progress is measured over; a range that wraps past the last ayah is taken as a
 * collection of its two parts.
 */
fun QuranRef.progressAyahRanges(): List<QuranRange<Ayah>> =
    (if (this is QuranRange<*> && isReversed()) toCollection() else this).ayahRanges()

/**
 * Whether strict order credits the ayah [anchorAyahId] (sequential id) to a round started at
 * [roundStartedAtMs], once [sessionHistory] (holding that round) is graded over [requestedRange]:
 * the anchor must be completed, at the round's start or later.
 */
fun isProbeCreditedByStrictOrder(
    requestedRange: QuranRef,
    sessionHistory: List<Session>,
    anchorAyahId: Int,
    roundStartedAtMs: Long,
): Boolean {
    val progress = generateWirdProgress(requestedRange, true, sessionHistory, emptyMap(), false)
    val anchorProgress = progress.byAyahRange.firstOrNull { (range, _) ->
        anchorAyahId in range.start.ayahId()..range.end.ayahId()
    } ?: return false
    val anchorStats = anchorProgress.ayahStats[anchorAyahId - anchorProgress.ayahRange.start.ayahId()]
    return (anchorStats?.lastCompletedAt ?: return false) >= roundStartedAtMs
}

/**
 * Main method to generate wird progress from the available completion sessions
 */
fun generateWirdProgress(
    range: QuranRef,
    isStrictOrder: Boolean,
    sessions: List<Session>,
    mistakeAyahsBySession: Map<String, Set<Int>>,
    forFlexiblePlans: Boolean = true,
): WirdProgress {
    val ayahRanges = range.progressAyahRanges()
    val progress = WirdProgress(forFlexiblePlans)
    for (ayahRange in ayahRanges) {
        val ayahs = generateAyahStatsFromSessions(
            sessions,
            ayahRange,
            isStrictOrder,
            progress,
            mistakeAyahsBySession,
        )
        progress.byAyahRange += AyahRangeProgress(ayahRange, ayahs)
        // This is appended only after this range is generated, so the next range's strict-order
        // check sees this range's tail.
        progress.ayahStats += ayahs
    }

    // byCompletionDate and uncompletedAyahRanges are left unset here, and byDay stays empty since
    // processSession only fills it for flexible plans.
    if (!forFlexiblePlans) {
        return progress
    }

    progress.byCompletionDate = partitionProgressByCompletionDate(progress)
    progress.uncompletedAyahRanges = progress.byCompletionDate
        .filter { it.completedAt == null }
        .map { it.ayahRange }
        .toMutableList()

    return progress
}
