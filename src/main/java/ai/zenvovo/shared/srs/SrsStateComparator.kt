/*
 * Builds a report comparing two SRS result sets in six ways: the last record per page, the full
 * review logs, scheduling groups, the set of pages due today, per-day due counts for the coming
 * days, and backlog pages. compare works out the day bounds once and passes the same values to
 * every section, so both sides are classified against one instant. The two record sections use
 * normalized results, while the other four read raw byPage and coldStartPages and take each page's
 * last log. Every section reports the full mismatch count but keeps at most MAX_SAMPLES samples.
 */
package ai.zenvovo.shared.srs

import ai.zenvovo.shared.wird.curTZ
import ai.zenvovo.shared.wird.nowMs
import kotlin.math.abs
import kotlinx.datetime.Clock
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.plus
import kotlinx.datetime.toLocalDateTime

/**
 * Compares two [SrsResults] and produces a structured [SrsComparisonReport].
 */
object SrsStateComparator {

    /**
     * Compare old and new outputs, using the current day in the current time zone.
     *
     * @param epsilon Floating-point tolerance for field comparisons.
     */
    fun compare(
        old: SrsResults,
        new: SrsResults,
        epsilon: Double = 1e-4,
    ): SrsComparisonReport {
        // Normalized copies feed only the two record sections; every later section gets old and
        // new as passed in.
        val normalizedOld = SrsOutputNormalizer.normalize(old)
        val normalizedNew = SrsOutputNormalizer.normalize(new)

        val defaultTimeZone = curTZ()
        val today = Clock.System.now().toLocalDateTime(defaultTimeZone).date
        // Day bounds come from the time zone instead of fixed 24-hour steps, so a day with a clock
        // shift keeps its true start and end.
        val todayStartMs = today.atStartOfDayIn(defaultTimeZone).toEpochMilliseconds()
        val tomorrowStartMs = today.plus(1, DateTimeUnit.DAY)
            .atStartOfDayIn(defaultTimeZone).toEpochMilliseconds()
        val nowMs = nowMs()
        // todayEndMs is today's last millisecond, so a card due exactly at tomorrowStartMs is
        // REVIEW_FUTURE, not REVIEW_TODAY.
        val todayEndMs = tomorrowStartMs - 1L

        val latestCards = compareLatestCards(normalizedOld, normalizedNew, epsilon)
        val reviewLogs = compareReviewLogs(normalizedOld, normalizedNew, epsilon)
        val groups = compareGroups(old, new, todayStartMs, todayEndMs, nowMs)
        val dueToday = compareDueToday(old, new, todayStartMs, todayEndMs, nowMs)
        val upcomingDays = compareUpcomingDays(old, new, tomorrowStartMs)
        val backlog = compareBacklogItems(old, new, nowMs)

        return SrsComparisonReport(
            comparedAt = nowMs,
            latestCard = latestCards,
            reviewLog = reviewLogs,
            groups = groups,
            dueToday = dueToday,
            upcomingDays = upcomingDays,
            backlogItems = backlog,
        )
    }

    /** Key: "page={pageId}", Field: last-record fields. */
    fun compareLatestCards(
        old: SrsOutputNormalizer.NormalizedSrsResults,
        new: SrsOutputNormalizer.NormalizedSrsResults,
        epsilon: Double = 1e-4,
    ): SrsComparisonSection {
        val mismatches = mutableListOf<SrsMismatchSample>()
        // Takes the union of both sides' page ids, sorted so samples come out in page order; a
        // page present on only one side gives a presence sample.
        val allPageIds = (old.pageIds + new.pageIds).toSet().sorted()

        for (pageId in allPageIds) {
            val key = "page=${pageId}"
            // Only the newest record per page is checked here; earlier records are covered by
            // compareReviewLogs.
            val oldLast = old.pages[pageId]?.lastOrNull()
            val newLast = new.pages[pageId]?.lastOrNull()

            when {
                oldLast == null && newLast == null -> continue
                oldLast == null -> mismatches.add(SrsMismatchSample(key, "presence", null, "present"))
                newLast == null -> mismatches.add(SrsMismatchSample(key, "presence", "present", null))
                // recordsMatch acts as a gate, and recordFieldSamples then adds one sample per
                // differing field, so one page can add up to ten samples.
                !SrsOutputNormalizer.recordsMatch(oldLast, newLast, epsilon) ->
                    mismatches.addAll(recordFieldSamples(key, oldLast, newLast, epsilon))
            }
        }

        // The cold-start ids are compared as a whole, and any difference yields a single sample
        // carrying both values as strings.
        if (old.coldStartPageIds != new.coldStartPageIds) {
            mismatches.add(SrsMismatchSample("coldStartPages", "value", old.coldStartPageIds.toString(), new.coldStartPageIds.toString()))
        }

        // passed and the count use every mismatch; only the sample list is cut to MAX_SAMPLES
        // (20).
        return SrsComparisonSection(mismatches.isEmpty(), mismatches.size, mismatches.take(MAX_SAMPLES))
    }

    fun compareReviewLogs(
        old: SrsOutputNormalizer.NormalizedSrsResults,
        new: SrsOutputNormalizer.NormalizedSrsResults,
        epsilon: Double = 1e-4,
    ): SrsComparisonSection {
        val diffs: List<SrsOutputNormalizer.FieldMismatch> = SrsOutputNormalizer.diff(old, new, epsilon)
        // A negative recordIndex leaves the record part off the key: pageId 5 with index 2 gives
        // "page=5 record[2]", and with index -1 gives "page=5".
        val mismatches = diffs.take(MAX_SAMPLES).map { diff ->
            SrsMismatchSample(
                "page=${diff.pageId}${if (diff.recordIndex >= 0) " record[${diff.recordIndex}]" else ""}",
                diff.field,
                diff.expected,
                diff.actual,
            )
        }
        return SrsComparisonSection(diffs.isEmpty(), diffs.size, mismatches)
    }

    fun compareGroups(
        old: SrsResults,
        new: SrsResults,
        todayStartMs: Long,
        todayEndMs: Long,
        nowMs: Long,
    ): SrsComparisonSection {
        val oldGroups = groupPages(old, todayStartMs, todayEndMs, nowMs)
        val newGroups = groupPages(new, todayStartMs, todayEndMs, nowMs)
        val mismatches = mutableListOf<SrsMismatchSample>()

        // MEMORIZE is not checked because groupPages never stores it. Each group can add an extra
        // and a missing sample, each naming at most five page ids.
        for (groupName in listOf("OVERDUE", "REVIEW_TODAY", "REMEMORIZE", "REVIEW_FUTURE", "BACKLOG")) {
            val oldPages = oldGroups[groupName]?.toSet() ?: emptySet()
            val newPages = newGroups[groupName]?.toSet() ?: emptySet()
            if (oldPages != newPages) {
                // extra holds pages found only in new, and missing holds pages found only in old.
                val extra = (newPages - oldPages).sorted().take(5)
                val missing = (oldPages - newPages).sorted().take(5)
                if (extra.isNotEmpty()) mismatches.add(SrsMismatchSample(groupName, "extra", null, extra.toString()))
                if (missing.isNotEmpty()) mismatches.add(SrsMismatchSample(groupName, "missing", missing.toString(), null))
            }
        }

        return SrsComparisonSection(mismatches.isEmpty(), mismatches.size, mismatches.take(MAX_SAMPLES))
    }

    private fun groupPages(results: SrsResults, todayStartMs: Long, todayEndMs: Long, nowMs: Long): Map<String, MutableList<Int>> {
        val groups = mutableMapOf<String, MutableList<Int>>()
        // Each page is grouped by its last log, but cold-start pages are then also appended to
        // BACKLOG, so one id can appear twice; compareGroups turns the lists into sets before
        // comparing.
        for ((pageId, logs) in results.byPage) {
            if (logs.isEmpty()) continue
            val last = logs.last()
            val c = last.card
            val group = classifyCard(c.state.value, c.due, c.scheduledDays, todayStartMs, todayEndMs, nowMs)
            if (group != "MEMORIZE") groups.getOrPut(group) { mutableListOf() }.add(pageId)
        }
        for (pageId in results.coldStartPages) {
            groups.getOrPut("BACKLOG") { mutableListOf() }.add(pageId.toInt())
        }
        return groups
    }

    /**
     * The order of checks picks the group: new cards are always MEMORIZE, then backlog beats the
     * learning states, and learning or relearning cards are REMEMORIZE whatever their due time.
     * Only then is due compared with today. Example: a state-2 card with scheduledDays 10 that
     * fell due 40 days ago is BACKLOG, since 40 days exceeds max(20, 30); if it fell due 5 days
     * ago it is OVERDUE.
     */
    internal fun classifyCard(
        state: Int, dueAt: Long, scheduledDays: Double,
        todayStartMs: Long, todayEndMs: Long, nowMs: Long,
    ): String {
        if (state == STATE_NEW) return "MEMORIZE"
        if (isBacklogCard(state, dueAt, scheduledDays, nowMs)) return "BACKLOG"
        if (state == STATE_LEARNING || state == STATE_RELEARNING) return "REMEMORIZE"
        if (dueAt < todayStartMs) return "OVERDUE"
        if (dueAt > todayEndMs) return "REVIEW_FUTURE"
        return "REVIEW_TODAY"
    }

    fun compareDueToday(
        old: SrsResults,
        new: SrsResults,
        todayStartMs: Long,
        todayEndMs: Long,
        nowMs: Long,
    ): SrsComparisonSection {
        val oldDue = dueTodayPages(old, todayStartMs, todayEndMs, nowMs)
        val newDue = dueTodayPages(new, todayStartMs, todayEndMs, nowMs)
        // Equal sets pass with a count of zero and no samples.
        if (oldDue == newDue) return SrsComparisonSection(true, 0, emptyList())

        val extra = (newDue - oldDue).sorted()
        val missing = (oldDue - newDue).sorted()
        val mismatches = mutableListOf<SrsMismatchSample>()
        if (extra.isNotEmpty()) mismatches.add(SrsMismatchSample("dueToday", "extra", null, extra.take(10).toString()))
        if (missing.isNotEmpty()) mismatches.add(SrsMismatchSample("dueToday", "missing", missing.take(10).toString(), null))
        // The count is the number of differing pages, while there are at most two samples, each
        // listing up to ten ids.
        return SrsComparisonSection(false, extra.size + missing.size, mismatches.take(MAX_SAMPLES))
    }

    /**
     * Unlike groupPages, this adds no cold-start pages. A learning card due next week still counts
     * as due today because it classifies as REMEMORIZE.
     */
    private fun dueTodayPages(results: SrsResults, todayStartMs: Long, todayEndMs: Long, nowMs: Long): Set<Int> {
        val pages = mutableSetOf<Int>()
        for ((pageId, logs) in results.byPage) {
            if (logs.isEmpty()) continue
            val last = logs.last()
            val c = last.card
            val group = classifyCard(c.state.value, c.due, c.scheduledDays, todayStartMs, todayEndMs, nowMs)
            if (group in DUE_TODAY_GROUPS) pages.add(pageId)
        }
        return pages
    }

    fun compareUpcomingDays(
        old: SrsResults,
        new: SrsResults,
        tomorrowStartMs: Long,
    ): SrsComparisonSection {
        val oldByDay = upcomingDayCounts(old, tomorrowStartMs)
        val newByDay = upcomingDayCounts(new, tomorrowStartMs)
        // A day present on only one side is counted as zero on the other.
        val allDays = (oldByDay.keys + newByDay.keys).sorted()
        val mismatches = mutableListOf<SrsMismatchSample>()

        for (day in allDays) {
            val o = oldByDay[day] ?: 0
            val n = newByDay[day] ?: 0
            // Keys start at "day0", which is the day beginning at tomorrowStartMs.
            if (o != n) mismatches.add(SrsMismatchSample("day$day", "count", o.toString(), n.toString()))
        }
        return SrsComparisonSection(mismatches.isEmpty(), mismatches.size, mismatches.take(MAX_SAMPLES))
    }

    private fun upcomingDayCounts(results: SrsResults, tomorrowStartMs: Long): Map<Int, Int> {
        // The window is UPCOMING_DAYS (6) fixed 24-hour slots from tomorrowStartMs, with endMs
        // excluded. Example: a card due 30 hours after tomorrowStartMs gives 30 / 24 = 1, so it
        // lands in day 1. The card's state is not checked, so new and learning cards are counted
        // too.
        val endMs = tomorrowStartMs + UPCOMING_DAYS * COMPARATOR_MS_IN_DAY
        val counts = mutableMapOf<Int, Int>()
        for ((_, logs) in results.byPage) {
            if (logs.isEmpty()) continue
            val due = logs.last().card.due
            if (due >= tomorrowStartMs && due < endMs) {
                val day = ((due - tomorrowStartMs) / COMPARATOR_MS_IN_DAY).toInt()
                counts[day] = (counts[day] ?: 0) + 1
            }
        }
        return counts
    }

    fun compareBacklogItems(
        old: SrsResults,
        new: SrsResults,
        nowMs: Long,
    ): SrsComparisonSection {
        val oldBacklog = backlogPages(old, nowMs)
        val newBacklog = backlogPages(new, nowMs)
        if (oldBacklog == newBacklog) return SrsComparisonSection(true, 0, emptyList())

        val extra = (newBacklog - oldBacklog).sorted()
        val missing = (oldBacklog - newBacklog).sorted()
        val mismatches = mutableListOf<SrsMismatchSample>()
        if (extra.isNotEmpty()) mismatches.add(SrsMismatchSample("backlog", "extra", null, extra.take(10).toString()))
        if (missing.isNotEmpty()) mismatches.add(SrsMismatchSample("backlog", "missing", missing.take(10).toString(), null))
        return SrsComparisonSection(false, extra.size + missing.size, mismatches.take(MAX_SAMPLES))
    }

    private fun backlogPages(results: SrsResults, nowMs: Long): Set<Int> {
        val pages = mutableSetOf<Int>()
        for ((pageId, logs) in results.byPage) {
            if (logs.isEmpty()) continue
            val c = logs.last().card
            // This calls isBacklogCard directly rather than classifyCard, so the learning and
            // due-time checks play no part here.
            if (isBacklogCard(c.state.value, c.due, c.scheduledDays, nowMs)) pages.add(pageId)
        }
        // Cold-start pages join the backlog even when they have no logs.
        pages.addAll(results.coldStartPages.map { it.toInt() })
        return pages
    }

    private fun recordFieldSamples(
        key: String,
        old: SrsOutputNormalizer.NormalizedSrsRecord,
        new: SrsOutputNormalizer.NormalizedSrsRecord,
        epsilon: Double,
    ): List<SrsMismatchSample> {
        val fields = mutableListOf<SrsMismatchSample>()
        // Exact-value fields are compared as strings. Double fields differ only when the gap
        // exceeds epsilon, and that gap is carried in the sample: stability 3.00005 against 3.0002
        // differs by 0.00015, which is more than 1e-4.
        fun addIfDifferent(field: String, o: String?, n: String?) {
            if (o != n) fields.add(SrsMismatchSample(key, field, o, n))
        }
        fun addIfDouble(field: String, o: Double, n: Double) {
            if (abs(o - n) > epsilon) fields.add(SrsMismatchSample(key, field, o.toString(), n.toString(), abs(o - n)))
        }

        addIfDifferent("state", old.stateInt.toString(), new.stateInt.toString())
        addIfDifferent("dueAt", old.dueAt.toString(), new.dueAt.toString())
        addIfDifferent("reps", old.reps.toString(), new.reps.toString())
        addIfDifferent("lapses", old.lapses.toString(), new.lapses.toString())
        addIfDifferent("rating", old.ratingInt.toString(), new.ratingInt.toString())
        addIfDifferent("reviewAt", old.reviewAt.toString(), new.reviewAt.toString())
        addIfDouble("stability", old.stability, new.stability)
        addIfDouble("difficulty", old.difficulty, new.difficulty)
        addIfDouble("scheduledDays", old.scheduledDays, new.scheduledDays)
        addIfDouble("elapsedDays", old.elapsedDays, new.elapsedDays)
        return fields
    }

    /**
     * Pages in these three groups make up the due-today set.
     */
    internal val DUE_TODAY_GROUPS = setOf("OVERDUE", "REVIEW_TODAY", "REMEMORIZE")
}
