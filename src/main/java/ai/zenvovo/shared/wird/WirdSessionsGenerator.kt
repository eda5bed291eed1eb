/*
 * Builds the list of reading sessions for one iteration of a wird: the planned dates, the ayah
 * ranges and the completion status of each session. buildWirdSessions is the entry point and picks
 * a generator from the wird's quantity and settings. Strict generators cut the wird's range into
 * fixed plans and attach per-ayah stats from WirdProgress. Flexible generators first fit recorded
 * day stats into time slots and then plan the uncompleted ayahs into further sessions.
 * calculateSessionDateRange turns a schedule and a session index into a date interval,
 * readjustSchedule can shift those dates after a late completion, and the status functions run
 * last because they read those dates.
 */
package ai.zenvovo.shared.wird

import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.Instant
import kotlinx.datetime.minus
import kotlin.math.max
import kotlin.math.min

/**
 * These two rates are reciprocals. generateDurationSessions uses them to convert between reading
 * time and pages when it plans sessions for a minutes-based wird.
 */
const val minutesPerPage = 2.0
const val pagesPerMinute = 0.5

/**
 * Seven fixed surah groups. propheticWird maps group i to the day that is i days after the
 * iteration start, so the list order is the reading order.
 */
val propheticWirdSurahRanges: List<QuranRange<Surah>> = listOf(
    newQuranRange(newSurah(1), newSurah(4)),
    newQuranRange(newSurah(5), newSurah(9)),
    newQuranRange(newSurah(10), newSurah(16)),
    newQuranRange(newSurah(17), newSurah(25)),
    newQuranRange(newSurah(26), newSurah(36)),
    newQuranRange(newSurah(37), newSurah(49)),
    newQuranRange(newSurah(50), newSurah(114))
)

fun Session.isOverlappingRange(ayahRange: QuranRange<Ayah>): Boolean {
    return this.ayahRange().isOverlapping(ayahRange)
}

/**
 * Uses a half-open window: a session that starts exactly at endTime does not count, and one that
 * starts exactly at startTime does.
 */
fun Session.isOverlappingTime(startTime: Long, endTime: Long): Boolean {
    return startTime <= startedAt && startedAt < endTime
}

/**
 * Whether the session's mistakes count toward a wird: only recitations in a mode that tracks
 * mistakes (correction, detection or test), as for memorization stats.
 */
fun Session.countsMistakes(): Boolean =
    recitationMode == RecitationMode.CORRECTION ||
        recitationMode == RecitationMode.DETECTION ||
        recitationMode == RecitationMode.TEST


/**
 * Gives the status of one session from its plan dates, its completion time and whether the
 * previous session in the list was completed. Example: the previous session is unfinished and this
 * one is not completed, so the result is LOCKED whatever its dates are.
 */
fun generateWirdSessionStatus(
    curSession: WirdSession, prevSession: WirdSession? = null
): SessionStatus {
    val startAt = curSession.plan.startAt
    val completeBy = curSession.plan.completeBy
    val completedAt = curSession.completedAt
    // The first session has no predecessor, so it is always treated as on schedule.
    val isOnSchedule = prevSession == null || prevSession.completedAt != null
    return when {
        // A plan without both dates has no deadline, so it can never be late. Only the completion
        // time and the previous session decide its status.
        startAt == null || completeBy == null -> {
            when {
                completedAt != null -> SessionStatus.COMPLETED
                isOnSchedule -> SessionStatus.DUE
                else -> SessionStatus.LOCKED
            }
        }
        completedAt != null -> {
            // Lateness compares the epoch-millisecond completion time with completeBy. Finishing
            // exactly at completeBy still counts as COMPLETED.
            if (completedAt > completeBy) {
                SessionStatus.COMPLETED_LATE
            } else {
                SessionStatus.COMPLETED
            }
        }
        // This check comes before the lateness check, so a session that follows an unfinished one
        // stays LOCKED even after its deadline has passed.
        !isOnSchedule || !startAt.isPast() -> SessionStatus.LOCKED
        completeBy.isPast() -> {
            SessionStatus.DUE_LATE
        }
        else -> {
            SessionStatus.DUE
        }
    }
}

/**
 * Returns the stats for the ayahs of planRange, taken from the progress entry at ayahRangeIdx.
 * planRange must lie inside that entry's ayahRange, otherwise subList throws.
 */
fun generateAyahStatsForRange(
    planRange: QuranRange<Ayah>, progress: WirdProgress, ayahRangeIdx: Int
): List<AyahStats?> {
    val progressRange = progress.byAyahRange[ayahRangeIdx]

    // Offset of the plan's first ayah inside the progress range. Example: the progress range
    // starts at ayah id 100 and the plan covers ids 110 to 119, so startIndex is 10, endIndex is
    // 20 and the slice holds 10 stats.
    val startIndex = planRange.start.ayahId() - progressRange.ayahRange.start.ayahId()
    val endIndex = startIndex + planRange.ayahCount()
    // subList returns a view backed by progressRange.ayahStats and not a copy. Callers that add to
    // or change the returned list act on the progress data.
    return progressRange.ayahStats.subList(startIndex, endIndex)
}

/**
 * Builds a session from a plan and its per-ayah stats. oldestCompletion is the earliest
 * completedAt among the non-null stats. mostRecentCompletion is set only when every stat is
 * non-null. Example: stats completed at [5, 9] give 5 and 9, while [5, null, 9] give 5 and null.
 * An empty list leaves both null.
 */
fun generateWirdSessionFromPlan(
    plan: PlannedSession, sessionIndex: SessionOverlapIndex, planRangeAyahStats: MutableList<AyahStats?>
): WirdSession {
    val sessionIds = sessionIndex.sessionIdsOverlapping(plan)
    var allAyahsComplete = true
    var oldestCompletion: Long? = null
    var mostRecentCompletion: Long? = null

    for (ayahStat in planRangeAyahStats) {
        if (ayahStat == null) {
            allAyahsComplete = false
            // After a missing ayah, allAyahsComplete stays false, so every later iteration keeps
            // mostRecentCompletion null.
            mostRecentCompletion = null
        } else {
            oldestCompletion = minOf(oldestCompletion ?: ayahStat.completedAt, ayahStat.completedAt)

            // The most recent completion is only known while every ayah so far has been completed
            mostRecentCompletion = if (allAyahsComplete) {
                maxOf(mostRecentCompletion ?: ayahStat.completedAt, ayahStat.completedAt)
            } else {
                null
            }
        }
    }
    return WirdSession(
        plan,
        sessionIds,
        oldestCompletion,
        mostRecentCompletion,
        ayahStats = planRangeAyahStats
    )
}

/**
 * Fills in statuses in list order and changes the sessions in place. Each status depends on the
 * completedAt of the session before it, so the list must already be in plan order.
 */
fun addStatusToWirdSessions(wirdSessions: List<WirdSession>) {
    for ((index, curSession) in wirdSessions.withIndex()) {
        curSession.status = generateWirdSessionStatus(
            wirdSessions[index], if (index == 0) null else wirdSessions[index - 1]
        )
    }
}

/**
 * Returns the day stats ordered by date. Entries with equal dates keep the map's iteration order,
 * because a later entry goes after any entry with the same date. An empty map gives an empty list.
 */
fun sortByDayProgress(progress: Map<String, DayStatsWithDate>): List<DayStatsWithDate> {
    val acc = mutableListOf<DayStatsWithDate>()
    val keys = progress.keys.toList()

    // Insertion sort by date
    for (k in keys.indices) {
        val v = progress.getValue(keys[k])
        // At this point acc holds k items, so acc[k - 1] is its last element. An entry that is not
        // earlier than the last one is simply appended.
        if (k == 0 || v.date >= acc[k - 1].date) {
            acc.add(v)
            continue
        }

        var i = k - 1

        while (i >= 0 && v.date < acc[i].date) {
            i -= 1
        }

        // The scan stops at the last entry whose date is not greater than v. Example: dates 3, 1,
        // 2 become [3], then [1, 3], then 2 is inserted at index 1, giving [1, 2, 3].
        acc.add(i + 1, v)
    }
    return acc
}

/**
 * Turns the iteration's date strings into instants: the start of the first day, and the end of the
 * last day or null when the iteration has no end date.
 */
fun localizeIterationInterval(iteration: WirdIteration): Pair<Instant, Instant?> {
    val start = getLocalDateFromString(iteration.startDate).startOfDay()
    val end = iteration.endDate?.let { getLocalDateFromString(it).endOfDay() }
    return start to end
}

/**
 * One millisecond before the start of date's day, used as an inclusive end that stops just before
 * the next interval begins.
 */
fun endOfPrevDay(date: Instant): Instant = date.startOfDay().minus(1, DateTimeUnit.MILLISECOND)

/**
 * Checks date and the six days after it. It compares (the current day's value + i) modulo 7 with
 * the values in validDays and moves date forward by the first offset that matches. Example:
 * current value 5 and valid values [1] match at i = 3, so the result is three days later.
 */
fun nextValidDay(date: Instant, validDays: List<DayOfWeek>): Instant {
    val validDayValues = validDays.map { it.value }
    val currentDayIndex = date.toDayOfWeek().value

    for (i in 0..6) {
        if ((currentDayIndex + i) % 7 in validDayValues) {
            return date.plusDays(i)
        }
    }
    // Reached only when none of the seven offsets matches, for example when validDays is empty.
    throw IllegalStateException("Invalid validDays array $validDays")
}

/**
 * Gives the interval of the session at sessionIndex, counted from startingDay. Every schedule type
 * except AnyTime produces one. Start instants keep startingDay's time of day, except where
 * endOfDay or nextValidDay moves them.
 */
fun calculateSessionDateRange(
    schedule: Schedule, sessionIndex: Int, startingDay: Instant = now()
): Pair<Instant, Instant> {
    return when (schedule) {
        is Schedule.AnyTime -> throw IllegalStateException("AnyTime schedules don't have an interval")
        is Schedule.Days -> {
            // Session i starts amount × i days after startingDay and ends at the end of its last
            // day. Example: amount 3 and index 2 give day +6 to the end of day +8.
            val startDate = startingDay.plusDays(schedule.amount * sessionIndex)
            startDate to startDate.plusDays(schedule.amount - 1).endOfDay()
        }
        is Schedule.Weeks -> {
            val startDate = startingDay.plusWeeks(schedule.amount * sessionIndex)
            // The end is the millisecond before the next session's start day, so weekly intervals
            // meet without overlapping. The Months branch below works the same way.
            startDate to endOfPrevDay(startDate.plusWeeks(schedule.amount))
        }
        is Schedule.Months -> {
            val startDate = startingDay.plusMonths(schedule.amount * sessionIndex)
            startDate to
                    endOfPrevDay(startDate.plusMonths(schedule.amount))
        }
        is Schedule.DaysOfWeek -> {
            // Spreads session indexes over the listed weekdays. Example: with two weekdays, index
            // 3 gives week 1 and position 1 in the list.
            val daysFromOrigin = schedule.days
            val weekNumber = sessionIndex / daysFromOrigin.size
            val dayNumber = sessionIndex % daysFromOrigin.size

            var date = nextValidDay(startingDay.plusWeeks(weekNumber), daysFromOrigin)
            // Moves from the first valid day found to the weekday dayNumber places later in
            // schedule.days, wrapping at the end of the list. It relies on that found day being in
            // the list.
            if (dayNumber > 0) {
                val currentDay = date.toDayOfWeek()
                val indexOfCurrentDay = daysFromOrigin.indexOf(currentDay)
                date = date.nextDayOfWeek(
                    (daysFromOrigin[(indexOfCurrentDay + dayNumber) % daysFromOrigin.size])
                )
            }

            date to date.endOfDay()
        }
        is Schedule.ByDate -> {
            // ByDate plans one single-day session per index until the target date.
            val date = startingDay.plusDays(sessionIndex)
            date to date.endOfDay()
        }
    }
}

fun calculateSessionInterval(
    schedule: Schedule, sessionIndex: Int, startedAt: Instant = now()
): SessionInterval {
    val dateRange = calculateSessionDateRange(schedule, sessionIndex, startedAt)
    return SessionInterval(dateRange.first, dateRange.second)
}

/**
 * The next interval is always index 1 counted from the previous start, so callers chain intervals
 * one session at a time.
 */
fun calculateNextSessionDateRange(schedule: Schedule, prevSessionStartedAt: Instant): Pair<Instant, Instant> {
    return calculateSessionDateRange(schedule, 1, prevSessionStartedAt)
}

fun calculateFirstSessionDateRange(schedule: Schedule, startedAt: Instant): Pair<Instant, Instant> {
    return calculateSessionDateRange(schedule, 0, startedAt)
}


/**
 * Number of days used to size an AllOf plan: amount for Days, the calendar span for Months, 1 for
 * DaysOfWeek and null for AnyTime. ByDate adds 1 to what daysUntil returns, so the target day
 * itself is counted.
 */
fun getDaysInSchedule(schedule: Schedule, startAt: Instant = now()): Int? = when (schedule) {
    is Schedule.Days -> schedule.amount
    is Schedule.Weeks -> weeksToDays(schedule.amount)
    is Schedule.Months -> startAt.daysUntil(startAt.plusMonths(schedule.amount))
    is Schedule.DaysOfWeek -> 1
    is Schedule.AnyTime -> null
    is Schedule.ByDate -> startAt.daysUntil(getLocalDateFromString(schedule.date).startOfDay()) + 1
}

fun everyDaySchedule() = Schedule.Days(1)

/**
 * Moves the dates of later sessions when a session was finished after its deadline while every
 * earlier session was finished. The sessions are changed in place. AnyTime schedules are left as
 * they are.
 */
fun readjustSchedule(wird: Wird, sessions: List<WirdSession>) {
    if (wird.schedule is Schedule.AnyTime) return

    // AllOf plans are built one session per day, so any schedule other than DaysOfWeek is replaced
    // by a daily schedule.
    val schedule = if (wird.quantity is QuranQuantity.AllOf) {
        (wird.schedule as? Schedule.DaysOfWeek) ?: everyDaySchedule()
    } else {
        wird.schedule
    }

    var readjustedStart: Instant? = null
    var readjustedFromIdx = 0
    var allPrevCompleted = true

    for ((idx, session) in sessions.withIndex()) {
        // Shift this session relative to the day after the last late completion
        if (readjustedStart != null) {
            // The index is counted from the session after the late one, so that session gets
            // interval 0 starting on readjustedStart. Example: session 0 is finished late on day
            // 3, so session 1 moves to day 4 and session 2 to day 5.
            val (start, end) = calculateSessionDateRange(schedule, idx - readjustedFromIdx, readjustedStart)
            session.plan.startAt = start.toEpochMilliseconds()
            session.plan.completeBy = end.toEpochMilliseconds()
        }

        // This check runs after the shift above, so each session's lateness is judged against its
        // readjusted deadline. A later late completion sets a new restart point.
        if (allPrevCompleted && session.completedAt != null && session.plan.completeBy != null) {
            if (session.completedAt!! > session.plan.completeBy!!) {
                readjustedStart = session.completedAt!!.asInstant().plusDays(1).startOfDay()
                readjustedFromIdx = idx + 1
            }
        }

        // Once any session is unfinished, no new restart points are set. Shifts that were already
        // started still apply to all remaining sessions.
        if (session.completedAt == null) {
            allPrevCompleted = false
        }
    }
}

/**
 * Returns the intervals that recorded progress is measured against. Scheduled wirds get
 * consecutive intervals from the iteration start. AnyTime wirds get slots formed by grouping
 * reading days until isCompleted accepts the group. The result always holds at least one slot.
 */
fun generateWirdTimeSlots (
    wird: Wird,
    iteration: WirdIteration,
    progress: WirdProgress,
    isCompleted: (List<DayStatsWithDate>) -> Boolean
): List<SessionInterval> {
    val (localStartDate, localEndDate) = localizeIterationInterval(iteration)
    val today = now()
    val timeSlots = mutableListOf<SessionInterval>()

    if (wird.schedule !is Schedule.AnyTime) {
        // The do-while always adds one slot. It stops once the last slot ends at or after now, or
        // reaches the iteration's end.
        do {
            timeSlots.add(calculateSessionInterval(wird.schedule, timeSlots.size, localStartDate))
        } while (timeSlots.last().end < today && (localEndDate == null || timeSlots.last().end < localEndDate))
    } else {
        // Days are taken in date order. A slot closes on the day its collected stats first satisfy
        // isCompleted and runs from the first collected day's start to that day's end.
        val currentSlotDays = mutableListOf<Instant>()
        val currentSlotStatsList = mutableListOf<DayStatsWithDate>()
        for (stats in sortByDayProgress(progress.byDay)) {
            currentSlotDays.add(stats.date.startOfDay())
            currentSlotStatsList.add(stats)

            // The check runs on the whole group collected so far, so a completion rule that sums
            // values can span several days.
            if (isCompleted(currentSlotStatsList)) {
                timeSlots.add(SessionInterval(currentSlotDays.first().startOfDay(), stats.date.endOfDay()))
                currentSlotDays.clear()
                currentSlotStatsList.clear()
            }
        }
        // Days left that did not complete a slot form an open slot that runs to the iteration end
        // or, without one, to the end of today.
        if (currentSlotDays.isNotEmpty()) {
            timeSlots.add(SessionInterval(currentSlotDays.first().startOfDay(), localEndDate ?: endOfToday()))
        } else if (localEndDate == null) {
            // No open slot is left, so add one for the next day that can still be read
            val lastEnd = timeSlots.lastOrNull()?.end
            // If the last slot ended today, the next one is tomorrow. Otherwise it is today, or
            // the iteration start if that is later.
            val nextDay = if (lastEnd != null && lastEnd.isToday()) startOfTomorrow() else maxOf(localStartDate, now())
            timeSlots.add(SessionInterval(nextDay.startOfDay(), nextDay.endOfDay()))
        }
        // Reached when there are no reading days and the iteration has an end date. The whole
        // iteration then becomes one slot.
        if (timeSlots.isEmpty()) {
            timeSlots.add(SessionInterval(localStartDate, localEndDate ?: endOfToday()))
        }
    }
    return timeSlots
}

/**
 * Combines several days into one DayStats: ranges are concatenated, durations summed and session
 * ids joined without duplicates. Per-ayah stats are merged by ayah id. The first stat seen for an
 * ayah becomes the aggregate, and later ones are folded into that same object.
 */
internal fun mergeSessionStats(sessionStats: List<DayStatsWithDate>): DayStats {
    val ayahRanges = mutableListOf<QuranRange<Ayah>>()
    val planSessionIds = mutableSetOf<String>()
    val ayahStatsMap = mutableMapOf<Int, AyahStats>()
    var durationMs: Long = 0

    for (day in sessionStats) {
        ayahRanges.addAll(day.ayahRanges)
        durationMs += day.durationMs
        planSessionIds.addAll(day.sessionIds)

        for (ayahStat in day.ayahStats) {
            if (ayahStat == null) continue
            // Example: ayah 10 completed at 100 with count 1, then at 50 with count 2. The result
            // is completedAt 50, lastCompletedAt 100 and completionCount 3.
            val aggregatedStat = ayahStatsMap[ayahStat.ayahId]
            if (aggregatedStat == null) {
                ayahStatsMap[ayahStat.ayahId] = ayahStat
            } else {
                aggregatedStat.completedAt =
                    min(aggregatedStat.completedAt, ayahStat.completedAt)
                // A missing lastCompletedAt falls back to completedAt on both sides before the
                // larger one is taken.
                aggregatedStat.lastCompletedAt = max(
                    aggregatedStat.lastCompletedAt ?: aggregatedStat.completedAt,
                    ayahStat.lastCompletedAt ?: ayahStat.completedAt
                )
                aggregatedStat.completionCount += ayahStat.completionCount
                aggregatedStat.mistakeCount += ayahStat.mistakeCount
                aggregatedStat.sessionIds = (aggregatedStat.sessionIds + ayahStat.sessionIds).toSet().toMutableList()
            }
        }
    }

    // The output stats follow the merged ranges ayah by ayah. An ayah in a range without a stat
    // becomes null, so the list lines up with the ranges.
    val mergedRanges = ayahRanges.mergeAdjacentRanges()
    val mergedAyahStats = mutableListOf<AyahStats?>()
    for (range in mergedRanges) {
        mergedAyahStats.addAll(range.expandAyahRangeToAyahIds().map {
            ayahStatsMap[it]
        })
    }

    return DayStats(
        mergedRanges.toMutableList(),
        mergedAyahStats.toMutableList(),
        durationMs,
        planSessionIds.toMutableList()
    )
}

/**
 * Turns each time slot into a session made from the reading days that fall in it. The days are
 * sorted once, and a cursor shared across slots means each day is used by at most one slot. The
 * slots must be in ascending order.
 */
fun fitCompletedSessionsIntoTimeSlots (
    wird: Wird,
    timeSlots: List<SessionInterval>,
    progress: WirdProgress,
    isCompleted: (List<DayStatsWithDate>) -> Boolean,
): MutableList<WirdSession> {
    val wirdQuantity = wird.quantity
    val isAnyTime = wird.schedule is Schedule.AnyTime
    val portionUnit = (wirdQuantity as? QuranQuantity.Portion)?.unit
    // The planned duration uses at least one minute, even when the amount is zero or negative.
    val durationMs = (wirdQuantity as? QuranQuantity.Minutes)?.let { max(1, it.amount) * millisecondsInMinute }
    val sortedStats = sortByDayProgress(progress.byDay)
    var limitCurStatsIdx = 0

    val result = timeSlots.map { timeSlot ->
        val statsList = mutableListOf<DayStatsWithDate>()

        // The stats are sorted by date, so each time slot continues where the previous one stopped
        while (limitCurStatsIdx < sortedStats.size) {
            val stats = sortedStats[limitCurStatsIdx]
            val day = stats.date.startOfDay()
            // Days before the slot start are skipped for good. The first day after the slot end
            // stops the scan without being consumed, so the next slot starts with it.
            if (day >= timeSlot.start) {
                if (day > timeSlot.end) break
                statsList.add(stats)
            }
            limitCurStatsIdx++
        }

        // Completion bounds come from the first ayah stat of the first day and the last ayah stat
        // of the last day. Either can be null, and the counted amount uses the portion unit or, by
        // default, pages.
        val combinedStats = mergeSessionStats(statsList);
        val pagesCompleted = statsList.sumOf { day ->
            day.ayahRanges.sumOf {
                it.numUnits(portionUnit ?: IdType.Page)
            }
        }

        WirdSession(
            PlannedSession(
                timeSlot.start.toEpochMilliseconds(),
                if (!isAnyTime) timeSlot.end.toEpochMilliseconds() else null,
                combinedStats.ayahRanges,
                portionUnit,
                durationMs
            ),
            combinedStats.sessionIds,
            statsList.firstOrNull()?.ayahStats?.firstOrNull()?.completedAt,
            statsList.lastOrNull()?.ayahStats?.lastOrNull()?.completedAt,
            combinedStats.durationMs,
            pagesCompleted,
            combinedStats.ayahStats,
            when {
                // Status is decided in this order: completed, then ended before now (MISSED), then
                // started (DUE), otherwise LOCKED. It does not depend on the previous session.
                isCompleted(statsList) -> {
                    SessionStatus.COMPLETED
                }
                timeSlot.end < now() -> {
                    SessionStatus.MISSED
                }
                timeSlot.start <= now() -> {
                    SessionStatus.DUE
                }
                else -> {
                    SessionStatus.LOCKED
                }
            }
        )
    }.toMutableList()

    return result
}

/**
 * Appends the uncompleted ayah ranges to the last session, then to new sessions. Each session is
 * filled until calculateSessionSize plus the added range sizes reach targetSessionSize. sessions
 * must not be empty, because sessions.last() is read first.
 */
fun planOutRemainingSessions(
    wird: Wird,
    iteration: WirdIteration,
    sessions: MutableList<WirdSession>,
    progress: WirdProgress,
    targetSessionSize: Double,
    calculateSessionSize: (WirdSession) -> Double,
    calculateEndAyah: (Ayah, Double) -> Ayah,
    calculateAyahRangeSize: (QuranRange<Ayah>) -> Double,
) {
    val schedule = wird.schedule
    val localStartDate = localizeIterationInterval(iteration).first
    val portionUnit = (wird.quantity as? QuranQuantity.Portion)?.unit
    val durationMs = (wird.quantity as? QuranQuantity.Minutes)?.let { max(1, it.amount) * millisecondsInMinute }

    // Nothing is left to plan, so the sessions stay exactly as fitted.
    if (progress.uncompletedAyahRanges.isEmpty()) return
    val uncompletedAyahRanges = progress.uncompletedAyahRanges
    var curAyah = uncompletedAyahRanges[0].firstAyah()
    // The last fitted session may already hold some reading, and only the gap up to the target is
    // added to it.
    var curSession = sessions.last()
    var curSessionSize = calculateSessionSize(curSession)
    val lastAyah = uncompletedAyahRanges.last().lastAyah()
    var rangeIdx = 0

    // After the last range is used up, curAyah equals lastAyah and rangeIdx equals the range
    // count, so the loop ends.
    while (rangeIdx < uncompletedAyahRanges.size || curAyah.id < lastAyah.id) {
        // size of the remaining portion of this current session
        val remainingSessionSize = targetSessionSize - curSessionSize

        if (remainingSessionSize > 0) {
            var endAyah = calculateEndAyah(curAyah, remainingSessionSize)
            val newStartingAyah: Ayah

            // The estimated end is clamped to the current uncompleted range. Planning then jumps
            // to the next range's first ayah, skipping ayahs that are already completed.
            if (endAyah.id >= uncompletedAyahRanges[rangeIdx].lastAyah().id) {
                endAyah = uncompletedAyahRanges[rangeIdx].lastAyah()
                newStartingAyah = uncompletedAyahRanges.getOrNull(++rangeIdx)?.firstAyah() ?: endAyah
            } else {
                newStartingAyah = endAyah.next()
            }

            val ayahRange = newAyahRange(curAyah, endAyah)
            curSession.plan.ayahRanges.add(ayahRange)
            // Adds one null stat per newly planned ayah, so ayahStats stays aligned with the
            // plan's ranges.
            curSession.ayahStats.addAll(arrayOfNulls<AyahStats>(ayahRange.ayahCount()))
            // The session now includes unread ayahs, so its completion time is cleared.
            curSession.completedAt = null
            curSessionSize += calculateAyahRangeSize(ayahRange)
            curAyah = newStartingAyah
        }

        // once this session is filled, plan an empty session after it
        if (curSessionSize >= targetSessionSize) {
            // The new session's dates use its index in the list, counted from the iteration start.
            // It is DUE if it has already started and LOCKED otherwise.
            val (start, end) = calculateSessionDateRange(schedule, sessions.size, localStartDate)
            val plannedSession = PlannedSession(
                start.toEpochMilliseconds(),
                end.toEpochMilliseconds(),
                mutableListOf(),
                portionUnit,
                durationMs
            )
            curSession = WirdSession(
                plannedSession,
                mutableListOf(),
                ayahStats = mutableListOf(),
                status = if (start < now()) SessionStatus.DUE else SessionStatus.LOCKED
            )
            sessions.add(curSession)
            curSessionSize = 0.0
        }
    }

    // The loop can end right after opening a session that received no ayahs. That trailing empty
    // session is removed.
    if (curSession.plan.ayahRanges.isEmpty()) {
        sessions.removeLastOrNull()
    }
}

/**
 * Builds the seven fixed daily sessions from the iteration start and links each one to its stats
 * and to the overlapping recorded sessions.
 */
fun generatePropheticWird(
    wird: Wird, iteration: WirdIteration, progress: WirdProgress, sessionsInRange: List<Session>
): List<WirdSession> {
    val sessionOverlapIndex = SessionOverlapIndex(sessionsInRange)
    val curDate = localizeIterationInterval(iteration).first

    // Every plan holds one range, and its stats are read from progress entry 0, so that entry must
    // span every group.
    val sessions = propheticWird(curDate).map { plannedSession ->
        generateWirdSessionFromPlan(
            plannedSession,
            sessionOverlapIndex,
            generateAyahStatsForRange(
                plannedSession.ayahRanges.first(), progress, 0
            ).toMutableList(),
        )
    }
    addStatusToWirdSessions(sessions)

    return sessions
}

/**
 * Any reading on a day completes its slot. The last session is never empty here, because the time
 * slots always include at least one slot.
 */
fun generateAnyAmountSessions(wird: Wird, iteration: WirdIteration, progress: WirdProgress): List<WirdSession> {
    val isCompleted: (List<DayStatsWithDate>) -> Boolean = { sessionStats -> sessionStats.isNotEmpty() }
    val timeSlots = generateWirdTimeSlots(wird, iteration, progress, isCompleted)
    val sessions = fitCompletedSessionsIntoTimeSlots(wird, timeSlots, progress, isCompleted)
    val lastSession = sessions.last()

    // An open last session without a plan gets the first uncompleted ayah as a one-ayah range, so
    // it has a starting point.
    if (lastSession.plan.ayahRanges.isEmpty() && lastSession.status != SessionStatus.MISSED) {
        progress.uncompletedAyahRanges.firstOrNull()?.firstAyah()?.let {
            lastSession.plan.ayahRanges.add(newAyahRange(it, it))
        }
    }

    return sessions
}

/**
 * Keeps completed reading on the days it was done and spreads the uncompleted ayahs evenly, by
 * pages, over the days left until the end of the planning span.
 */
fun generateFlexibleAllOfSessions(
    wird: Wird,
    iteration: WirdIteration,
    progress: WirdProgress,
): List<WirdSession> {
    val originalSchedule = wird.schedule
    val localStartDate = localizeIterationInterval(iteration).first
    // Because our implementation cannot redistribute to multiple days schedules, we set the schedule to every day for readjustment purposes
    val schedule =
        if (originalSchedule is Schedule.DaysOfWeek) originalSchedule else everyDaySchedule()
    // An AnyTime schedule has no span, so one day is used and lastDayOfPlanning stays null.
    val daysInIteration = getDaysInSchedule(originalSchedule, localStartDate) ?: 1
    val lastDayOfPlanning = if (originalSchedule !is Schedule.AnyTime) {
        calculateSessionDateRange(schedule, daysInIteration - 1, localStartDate).second
    } else null
    // Counts the days from now until the last planning day, including both ends. The count is zero
    // once that day has passed.
    val sessionsStartingInTheFuture = lastDayOfPlanning?.takeIf { it.isFuture() }?.let {
        now().daysUntil(it) + 1
    } ?: 0
    val startDayOfPlanning = startOfToday()
    val todaysEnd = endOfToday()
    // Only pages whose completion entry has no completedAt are counted as left to read.
    val originalTotalUncompletedPages = progress.byCompletionDate.filter { it.completedAt == null }.sumOf { it.ayahRange.pageCount() }

    val completedToday = progress.byCompletionDate.filter { stats ->
        stats.completedAt?.let { it >= startDayOfPlanning.toEpochMilliseconds() } == true
    }.sumOf { it.ayahRange.pageCount() }
    // Today's reading is included, so today gets its fair share of the total. Example: 20 pages
    // left, 4 read today and 6 days left give 24 / 6 = 4 pages per day.
    var perDaySize = ((originalTotalUncompletedPages + completedToday)/sessionsStartingInTheFuture.coerceAtLeast(1))

    // When today's reading already covers a day's share, the rest is spread over the following days
    val isAfter = completedToday >= perDaySize
    // Continuing the example, 4 pages read today meets the share of 4, so the 20 pages left are
    // spread over the other 5 days, again 4 per day.
    if (isAfter) {
        perDaySize = originalTotalUncompletedPages / (sessionsStartingInTheFuture - 1).coerceAtLeast(1)
    }
    val remainingStats = mutableListOf<CompletionStats>()
    val sessions = mutableListOf<WirdSession>()

    // Entries completed by the end of today become finished sessions. Entries not yet completed,
    // or with a completedAt later than today, are planned below.
    for (completion in progress.byCompletionDate) {
        val completedAt = completion.completedAt
        // todaysEnd marks the cut between recorded completions and the days still to plan.
        if (completedAt == null || completedAt > todaysEnd.toEpochMilliseconds()) {
            remainingStats.add(completion)
            continue
        }

        // A completion after the last planning day is shown on that last day. Its status then
        // becomes COMPLETED_LATE.
        val plannedDay = lastDayOfPlanning?.let { min(completedAt, it.toEpochMilliseconds()) } ?: completedAt
        val plannedSession = PlannedSession(
            plannedDay.asInstant().startOfDay().toEpochMilliseconds(),
            plannedDay.asInstant().endOfDay().toEpochMilliseconds(),
            mutableListOf(completion.ayahRange),
        )
        val wirdSession = WirdSession(
            plannedSession,
            completion.sessionIds,
            completedAt.asInstant().startOfDay().toEpochMilliseconds(),
            completedAt.asInstant().endOfDay().toEpochMilliseconds(),
            null,
            ayahStats = completion.ayahStats,
            status = if (lastDayOfPlanning != null && completedAt > lastDayOfPlanning.toEpochMilliseconds())
                SessionStatus.COMPLETED_LATE
            else
                SessionStatus.COMPLETED,
        )
        sessions.add(wirdSession)
    }

    // This planning runs only when something is left to plan. sessions.sortBy puts planned and
    // completed sessions into one date order.
    if (remainingStats.isNotEmpty()) {
        // Planning starts tomorrow when today's share is already met, and never later than the
        // start of the last planning day.
        var planningDate = if (isAfter) startOfTomorrow() else startOfToday()
        if (lastDayOfPlanning != null && planningDate > lastDayOfPlanning) {
            planningDate = lastDayOfPlanning.startOfDay()
        }
        val remainingCompletions = remainingStats.map { it.ayahRange }
        // When today's share is not met, today's reading already counts toward day 1's boundary.
        var accumulatedCompletedPages = if (isAfter) 0.0 else completedToday

        var start = remainingCompletions[0].firstAyah()
        val lastAyah = remainingCompletions.last().lastAyah()

        var i = 0
        var dayNumber = 1
        var lastDateStart: Instant? = null

        while (i < remainingCompletions.size || start.id < lastAyah.id) {
            // The first planned session uses planningDate, and later ones chain from the start of
            // the previous interval.
            val (intervalStart, intervalEnd) =
                lastDateStart?.let { calculateNextSessionDateRange(schedule, it) }
                    ?: calculateFirstSessionDateRange(schedule, planningDate)
            // Boundaries are cumulative. Day n ends once dayNumber × perDaySize pages have been
            // counted, so earlier overshoot or shortfall is absorbed. Example: with 4 pages per
            // day and 3 already counted, day 1 needs 1 more page.
            val nextDayTentativeBoundary = dayNumber * perDaySize
            val endPage = start.startPage() + (nextDayTentativeBoundary - accumulatedCompletedPages)

            // First ayah whose page position reaches the day's boundary
            val endPageIdx = ayahPagePositions.indexOfFirst { it >= endPage }
            // An index that is not found gives -1. The day then runs to the end of the current
            // remaining range.
            val endAyahId = if (endPageIdx >= 0) idToHash(endPageIdx) else -1

            if (endAyahId < start.id && endAyahId != -1) {
                // The boundary lies before the current start, so the session moves to the next day
                dayNumber++
                lastDateStart = intervalStart
                continue
            }

            // Non-positive ids are treated like not found, and the end is the current range's last
            // ayah.
            var endAyah = if (endAyahId > 0) newAyah(endAyahId) else remainingCompletions[i].lastAyah()
            val newStart = if (endAyah.id >= remainingCompletions[i].lastAyah().id) {
                endAyah = remainingCompletions[i].lastAyah()
                remainingCompletions.getOrNull(++i)?.firstAyah() ?: endAyah
            } else {
                endAyah.next()
            }
            val ayahRange = newAyahRange(start, endAyah)
            val plannedSession = PlannedSession(
                intervalStart.toEpochMilliseconds(),
                intervalEnd.toEpochMilliseconds(),
                mutableListOf(ayahRange),
            )

            val wirdSession = WirdSession(
                plannedSession,
                mutableListOf(),
                ayahStats = arrayOfNulls<AyahStats>(ayahRange.ayahCount()).toMutableList(),
            )
            // The status is chained to the session added just before, which can be one of the
            // completed sessions from the loop above.
            wirdSession.status = generateWirdSessionStatus(wirdSession, sessions.lastOrNull())
            sessions.add(wirdSession)

            // The pages counted are the page distance from the start ayah to the end ayah, as
            // given by startPage and endPage.
            accumulatedCompletedPages += endAyah.endPage() - start.startPage()

            if (accumulatedCompletedPages >= nextDayTentativeBoundary) {
                dayNumber++
                lastDateStart = intervalStart
            }
            start = newStart
        }

        // Sessions are sorted by plan start so that completed and planned sessions are in date
        // order.
        sessions.sortBy { it.plan.startAt }
    }

    return sessions
}

/**
 * Splits the whole range into equal page shares, one session per scheduled day, and attaches
 * existing stats and overlapping recorded sessions. The schedule may then be readjusted, and
 * statuses are set last.
 */
fun generateStrictAllOfSessions(
    wird: Wird,
    iteration: WirdIteration,
    progress: WirdProgress,
    sessionsInRange: List<Session>,
): List<WirdSession> {
    val sessionOverlapIndex = SessionOverlapIndex(sessionsInRange)
    val range = wird.range
    val originalSchedule = wird.schedule
    val wirdSettings = wird.settings
    val localStartDate = localizeIterationInterval(iteration).first

    val sessions = mutableListOf<WirdSession>()
    val totalAyahRanges = range.ayahRanges()
    val totalPageCount = range.pageCount()
    val daysInIteration = getDaysInSchedule(originalSchedule, localStartDate)
    // A null or zero day count falls back to one day, so the whole range goes into a single share.
    val perDaySize = totalPageCount / (daysInIteration?.coerceAtLeast(1) ?: 1)
    var accumulatedSize = 0.0
    // Because our implementation cannot redistribute to multiple days schedules, we set the schedule to every day for readjustment purposes
    var prevDateRange: Pair<Instant, Instant>? = null

    val schedule =
        (if (originalSchedule is Schedule.DaysOfWeek) originalSchedule else everyDaySchedule())

    var ayahRangeIdx = 0
    var curAyah = totalAyahRanges[ayahRangeIdx].firstAyah()
    var curPlanAyahRanges = mutableListOf<QuranRange<Ayah>>()

    var curDayAyahStats = mutableListOf<AyahStats?>()
    var curDayPageSize = 0.0

    val lastAyah = totalAyahRanges.last().lastAyah()

    while (ayahRangeIdx < totalAyahRanges.size || curAyah.id < lastAyah.id) {
        // page count that has to be reached by the end of the current day
        val perDaySizeRemaining = (sessions.size + 1) * perDaySize - accumulatedSize
        // Example: 20 pages per day and 20.6 pages placed on day 1 leave a target of 40 − 20.6 =
        // 19.4 pages for day 2.
        val remainingDaySize = perDaySizeRemaining - curDayPageSize

        if (remainingDaySize > 0) {
            var curEndAyah = curAyah.addPortion(remainingDaySize, IdType.Page)
            val nextAyahRangeIdx: Int
            val nextAyah: Ayah
            // At the end of a range the session continues with the next range in a later loop
            // pass, until the day's target is reached.
            if (curEndAyah.id >= totalAyahRanges[ayahRangeIdx].lastAyah().id) {
                curEndAyah = totalAyahRanges[ayahRangeIdx].lastAyah()
                nextAyahRangeIdx = ayahRangeIdx + 1
                nextAyah = totalAyahRanges.getOrNull(nextAyahRangeIdx)?.firstAyah() ?: curEndAyah
            } else {
                nextAyah = curEndAyah.next()
                nextAyahRangeIdx = ayahRangeIdx
            }
            val curAyahRange = newAyahRange(curAyah, curEndAyah)
            curPlanAyahRanges.add(curAyahRange)
            // ayahRangeIdx still refers to the range this piece came from, so its stats come from
            // the progress entry with the same index. progress.byAyahRange has to follow the order
            // of range.ayahRanges().
            curDayAyahStats.addAll(generateAyahStatsForRange(curAyahRange, progress, ayahRangeIdx))

            curDayPageSize += curAyahRange.numUnits(IdType.Page)
            ayahRangeIdx = nextAyahRangeIdx
            curAyah = nextAyah
        }

        // The small tolerance lets a day close when floating-point page sums fall just below the
        // target.
        if (curDayPageSize >= perDaySizeRemaining - 0.000001) {
            // Each new interval chains from the previous start, so sessions fall on consecutive
            // schedule days.
            val dateRange = prevDateRange?.let { calculateNextSessionDateRange(schedule, it.first) }
                ?: calculateFirstSessionDateRange(schedule, localStartDate)
            prevDateRange = dateRange
            val plannedSession = PlannedSession(
                dateRange.first.toEpochMilliseconds(),
                dateRange.second.toEpochMilliseconds(),
                curPlanAyahRanges,
            )
            val session = generateWirdSessionFromPlan(
                plannedSession,
                sessionOverlapIndex,
                curDayAyahStats,
            )
            sessions.add(session)

            curPlanAyahRanges = mutableListOf()
            curDayAyahStats = mutableListOf()
            accumulatedSize += curDayPageSize
            curDayPageSize = 0.0
        }
    }

    // The ayahs left after the last full day form one more session, on the next schedule day.
    if (curPlanAyahRanges.isNotEmpty()) {
        val dateRange = prevDateRange?.let { calculateNextSessionDateRange(schedule, it.first) }
            ?: calculateFirstSessionDateRange(schedule, localStartDate)

        val plannedSession = PlannedSession(
            dateRange.first.toEpochMilliseconds(),
            dateRange.second.toEpochMilliseconds(),
            curPlanAyahRanges.toMutableList(),
        )

        val session = generateWirdSessionFromPlan(
            plannedSession,
            sessionOverlapIndex,
            curDayAyahStats,
        )
        sessions.add(session)
    }

    // Readjusting works on a copied list that holds the same session objects, so the date changes
    // apply to sessions. It runs before statuses are set, because the statuses read those dates.
    if (wirdSettings.readjustSchedule) {
        readjustSchedule(wird, sessions.toMutableList())
    }

    addStatusToWirdSessions(sessions)

    return sessions
}

/**
 * Sessions for a minutes-based wird: a slot is complete once its recorded reading time reaches the
 * required duration. The rest of the text is then planned as reading time.
 */
fun generateDurationSessions(duration: QuranQuantity.Minutes, wird: Wird, iteration: WirdIteration, progress: WirdProgress): List<WirdSession> {
    val requiredDurationMs = duration.amount.toDouble().coerceAtLeast(1.0) * millisecondsInMinute
    // The sum covers every day grouped into the slot, so one AnyTime slot can collect time from
    // several days.
    val isCompleted: (List<DayStatsWithDate>) -> Boolean = { statsList -> statsList.sumOf { it.durationMs } >= requiredDurationMs }
    val timeSlots = generateWirdTimeSlots(wird, iteration, progress, isCompleted)
    val sessions = fitCompletedSessionsIntoTimeSlots (wird, timeSlots, progress, isCompleted)

    // Time and pages are converted with the rates at the top of the file. Example: 10 minutes of
    // remaining time converts to 5 pages, and a 3-page range counts as 6 minutes.
    planOutRemainingSessions(
        wird,
        iteration,
        sessions,
        progress,
        requiredDurationMs,
        { session -> session.durationMs?.toDouble() ?: 0.0 },
        { startAyah, timeSize -> startAyah.addPortion(timeSize / millisecondsInMinute * pagesPerMinute, IdType.Page) },
        { ayahRange -> ayahRange.pageCount() * minutesPerPage * millisecondsInMinute },
    )

    return sessions
}


/**
 * Sessions for a portion wird with readjusting: a slot is complete once the units read across its
 * days reach the portion amount. The uncompleted ayahs are then planned in that same unit.
 */
fun generateFlexiblePortionSessions(portion: QuranQuantity.Portion, wird: Wird, iteration: WirdIteration, progress: WirdProgress): List<WirdSession> {
    // Units are summed over every ayah range of every grouped day, including ranges read more than
    // once.
    val isCompleted: (List<DayStatsWithDate>) -> Boolean = { statsList -> statsList.fold(0.0) { acc, it -> acc + it.ayahRanges.sumOf { ayahRange -> ayahRange.numUnits(portion.unit) } } >= portion.amount }
    val timeSlots = generateWirdTimeSlots(wird, iteration, progress, isCompleted)
    val sessions = fitCompletedSessionsIntoTimeSlots (wird, timeSlots, progress, isCompleted)

    planOutRemainingSessions(
        wird,
        iteration,
        sessions,
        progress,
        portion.amount.toDouble(),
        { session -> session.plan.ayahRanges.sumOf { ayahRange -> ayahRange.numUnits(portion.unit) } },
        { startAyah, size -> startAyah.addPortion(size, portion.unit) },
        { ayahRange -> ayahRange.numUnits(portion.unit) },
    )

    return sessions
}


/**
 * Cuts the range into sessions of a fixed number of units, with at least 1. Depending on the
 * rounding strategy, session ends that fall inside a unit are moved to a unit boundary. Sessions
 * are dated by index unless the schedule is AnyTime, in which case they have no dates.
 */
fun generateStrictPortionSessions(
    portion: QuranQuantity.Portion, wird: Wird, iteration: WirdIteration, progress: WirdProgress, sessionsInRange: List<Session>,
): MutableList<WirdSession> {
    val sessionOverlapIndex = SessionOverlapIndex(sessionsInRange)
    val originalSchedule = wird.schedule
    val range = wird.range
    val wirdSettings = wird.settings
    val localStartDate = localizeIterationInterval(iteration).first
    // Without a configured strategy, ends are rounded down.
    val rounding = wirdSettings.roundingStrategy ?: RoundingStrategy.DOWN

    val sessions = mutableListOf<WirdSession>()
    val totalAyahRanges = range.ayahRanges()
    val portionSize = portion.amount.coerceAtLeast(1)
    var curAyah = totalAyahRanges[0].firstAyah()
    var curPlanAyahRanges = mutableListOf<QuranRange<Ayah>>()
    var curSessionAyahStats = mutableListOf<AyahStats?>()
    val lastAyah = totalAyahRanges.last().lastAyah()
    var curSessionSize = 0.0
    var ayahRangeIdx = 0

    while (ayahRangeIdx < totalAyahRanges.size || curAyah.id < lastAyah.id) {
        val targetSize = portionSize.toDouble()
        val remainingSessionSize = targetSize - curSessionSize
        var madeExactRounding = false

        if (remainingSessionSize > 0) {
            var curEndAyah = curAyah.addPortion(remainingSessionSize, portion.unit)
            val nextAyahRangeIdx: Int
            val nextAyah: Ayah
            if (curEndAyah.id >= totalAyahRanges[ayahRangeIdx].lastAyah().id) {
                curEndAyah = totalAyahRanges[ayahRangeIdx].lastAyah()
                nextAyahRangeIdx = ayahRangeIdx + 1
                nextAyah = totalAyahRanges.getOrNull(nextAyahRangeIdx)?.firstAyah() ?: curEndAyah
            } else {
                // Rounding is tried only when this piece would fill the session and its end does
                // not fall on the end of the current range.
                if (rounding != RoundingStrategy.NONE &&
                    curSessionSize + newAyahRange(curAyah, curEndAyah).numUnits(portion.unit) >= targetSize
                ) {
                    // Snap the session end to a boundary of the portion unit
                    val unitRef = curEndAyah.convertTo(portion.unit)
                    val startBoundary = unitRef.firstAyah()
                    val endBoundary = unitRef.lastAyah()

                    if (curEndAyah.id != endBoundary.id) {
                        // UP always takes the unit's end. NEAREST takes it when ratio(...) of
                        // these page positions is at least 0.5. DOWN, and NEAREST below 0.5, take
                        // the ayah just before the unit's first ayah.
                        val roundedEnd = if (rounding == RoundingStrategy.UP || (rounding == RoundingStrategy.NEAREST && ratio(startBoundary.startPage(), endBoundary.endPage(), curEndAyah.endPage()) >= 0.5)) endBoundary else startBoundary.prev()

                        // The rounded end is used only if it keeps at least two ayahs and stays
                        // within the current range. Otherwise the unrounded end stands.
                        if (roundedEnd.id > curAyah.id && roundedEnd.id <= totalAyahRanges[ayahRangeIdx].end.id) {
                            madeExactRounding = true
                            curEndAyah = roundedEnd
                        }
                    }
                }

                nextAyah = curEndAyah.next()
                nextAyahRangeIdx = ayahRangeIdx
            }
            val curPlanAyahRange = newAyahRange(curAyah, curEndAyah)
            curPlanAyahRanges.add(curPlanAyahRange)
            curSessionAyahStats.addAll(generateAyahStatsForRange(curPlanAyahRange, progress, ayahRangeIdx))

            curSessionSize += curPlanAyahRange.numUnits(portion.unit)
            ayahRangeIdx = nextAyahRangeIdx
            curAyah = nextAyah
        }

        // A rounded end closes the session even when it falls short of the target size.
        if (curSessionSize >= targetSize || madeExactRounding) {
            // Dates use the session's index counted from the iteration start. AnyTime plans have
            // null dates, so their status depends only on completion and the previous session.
            val dateRange = originalSchedule.takeIf { it !is Schedule.AnyTime }?.let {
                calculateSessionDateRange(it, sessions.size, localStartDate)
            }

            val plannedSession = PlannedSession(
                dateRange?.first?.toEpochMilliseconds(),
                dateRange?.second?.toEpochMilliseconds(),
                curPlanAyahRanges,
                portion.unit
            )
            sessions.add(generateWirdSessionFromPlan(plannedSession, sessionOverlapIndex, curSessionAyahStats))

            curPlanAyahRanges = mutableListOf()
            curSessionAyahStats = mutableListOf()
            curSessionSize = 0.0
        }
    }

    // The leftover ayahs form a last, possibly smaller session.
    if (curPlanAyahRanges.isNotEmpty()) {
        val dateRange = originalSchedule.takeIf { it !is Schedule.AnyTime }?.let {
            calculateSessionDateRange(it, sessions.size, localStartDate)
        }
        val plannedSession = PlannedSession(
            dateRange?.first?.toEpochMilliseconds(),
            dateRange?.second?.toEpochMilliseconds(),
            curPlanAyahRanges,
            portion.unit
        )
        val session = generateWirdSessionFromPlan(plannedSession, sessionOverlapIndex, curSessionAyahStats)
        sessions.add(session)
    }

    // Readjusting needs plan dates. AnyTime plans are returned unchanged by readjustSchedule.
    if (wirdSettings.readjustSchedule) {
        readjustSchedule(wird, sessions.toMutableList())
    }
    addStatusToWirdSessions(sessions)

    return sessions
}

/**
 * Matches the dispatch in buildWirdSessions. Prophetic wirds never use flexible planning.
 * AnyAmount and Minutes always do, and AllOf and Portion do only when readjustPortion is set.
 */
fun Wird.usesFlexiblePlanning(): Boolean {
    return !isPropheticWird(this) && when (quantity) {
        is QuranQuantity.AnyAmount, is QuranQuantity.Minutes -> true
        is QuranQuantity.AllOf, is QuranQuantity.Portion -> settings.readjustPortion
    }
}

/**
 * True only for a strict AllOf wird whose schedule spans daysInWeek days and whose range runs from
 * the first ayah to the last. A collection must also contain every ayah.
 */
internal fun isPropheticWird(wird: Wird): Boolean {
    val range = wird.range
    if (wird.quantity !is QuranQuantity.AllOf) return false
    if (wird.settings.readjustPortion) return false

    val daysNeeded = getDaysInSchedule(wird.schedule)
    // The span is measured from now, because no start date is passed. A Months or ByDate schedule
    // can therefore match on some days and not on others.
    return (daysNeeded == daysInWeek && range.firstAyah().id == FIRST_AYAH_ID && range.lastAyah().id == LAST_AYAH_ID && (range !is QuranRefCollection || range.ayahCount() == AYAH_COUNT))
}

/**
 * One single-day plan per surah group, placed on consecutive days from startDate.
 */
fun propheticWird(startDate: Instant): List<PlannedSession> {
    return propheticWirdSurahRanges.mapIndexed { index, range ->
        PlannedSession(
            startDate.plusDays(index).startOfDay().toEpochMilliseconds(),
            startDate.plusDays(index).endOfDay().toEpochMilliseconds(),
            mutableListOf(range.ayahRange()),
        )
    }
}

/**
 * Entry point: it picks the generator for the wird's quantity and settings and returns its
 * sessions in plan order.
 */
fun buildWirdSessions(
    wird: Wird,
    iteration: WirdIteration,
    progress: WirdProgress,
    sessionsInRange: List<Session>,
): List<WirdSession> {
    // This check uses the wird as given, before a wrapping range is turned into a collection.
    if (isPropheticWird(wird)) {
        return generatePropheticWird(wird, iteration, progress, sessionsInRange)
    }

    // A range that wraps around the end of the Quran is handled as a collection
    val wird = if (wird.range is QuranRange<*> &&
        wird.range.start.id > wird.range.end.id
    ) {
        wird.copy(range = wird.range.toCollection())
    } else {
        wird
    }

    // The strict generators also receive sessionsInRange to link recorded sessions. The flexible
    // ones build sessions only from progress.
    return when (val wirdQuantity = wird.quantity) {
        is QuranQuantity.AnyAmount -> generateAnyAmountSessions(wird, iteration, progress,)
        is QuranQuantity.AllOf -> if (wird.settings.readjustPortion) generateFlexibleAllOfSessions(wird, iteration, progress,)
        else generateStrictAllOfSessions(wird, iteration, progress, sessionsInRange)
        is QuranQuantity.Minutes -> generateDurationSessions(wirdQuantity, wird, iteration, progress,)
        is QuranQuantity.Portion -> if (wird.settings.readjustPortion) generateFlexiblePortionSessions(wirdQuantity, wird, iteration, progress,)
        else generateStrictPortionSessions(wirdQuantity, wird, iteration, progress, sessionsInRange)
    }
}
