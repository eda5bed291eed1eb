package ai.zenvovo.shared.revision

import ai.zenvovo.shared.app.Loggable
import ai.zenvovo.shared.app.d
import ai.zenvovo.shared.stats.StatsManager
import ai.zenvovo.shared.wird.Action
import ai.zenvovo.shared.wird.Ayah
import ai.zenvovo.shared.wird.PlannedSession
import ai.zenvovo.shared.wird.ProgressInfo
import ai.zenvovo.shared.wird.QuranQuantity
import ai.zenvovo.shared.wird.QuranRange
import ai.zenvovo.shared.wird.Schedule
import ai.zenvovo.shared.wird.Wird
import ai.zenvovo.shared.wird.WirdCalculationResult
import ai.zenvovo.shared.wird.WirdGenerator
import ai.zenvovo.shared.wird.WirdIteration
import ai.zenvovo.shared.wird.WirdSession
import ai.zenvovo.shared.wird.WirdSettings
import ai.zenvovo.shared.wird.asInstant
import ai.zenvovo.shared.wird.getStringifiedDate
import ai.zenvovo.shared.wird.isToday
import ai.zenvovo.shared.wird.json
import ai.zenvovo.shared.wird.newAyah
import ai.zenvovo.shared.wird.newAyahRange
import ai.zenvovo.shared.wird.newQuranRefCollection
import ai.zenvovo.shared.wird.newSurah
import ai.zenvovo.shared.wird.nowMs
import ai.zenvovo.shared.wird.numAyahsInSurah
import ai.zenvovo.shared.wird.ayahToHash
import ai.zenvovo.shared.wird.surahNumber
import kotlinx.serialization.encodeToString

/**
 * Combines per-ayah stats, the revision algorithm and the WIRD generator. It keeps no state of its
 * own, so each call reads the stats fresh.
 */
class RevisionManager(
    private val statsManager: StatsManager,
    private val wirdGenerator: WirdGenerator,
) : Loggable {

    /**
     * Calculate revision results for all surahs from the current ayah stats
     *
     * @param baseCycleDays Base cycle length in days
     * @param advanceThreshold Fraction for advancing
     * @param stayThreshold Fraction for staying
     * @param againThreshold Fraction below which a surah is revised again
     * @param requiredConsecutiveSuccesses Number of successive successes required
     * @return Calculated revision results
     */
    fun getRevisionResults(
        baseCycleDays: Int,
        advanceThreshold: Double,
        stayThreshold: Double,
        againThreshold: Double,
        requiredConsecutiveSuccesses: Int,
    ): RevisionResults {
        d { "📚 Calculating Revision results" }

        val settings = RevisionSettings(
            advanceThreshold = advanceThreshold,
            stayThreshold = stayThreshold,
            againThreshold = againThreshold,
            requiredConsecutiveSuccesses = requiredConsecutiveSuccesses,
            baseCycleDays = baseCycleDays,
        )

        // Load AyahStats from StatsManager
        d { "📚 Loading AyahStats from StatsManager" }
        val ayahStats = statsManager.getAyahStats()

        // Calculate completions with MPP using CompletionCalculator
        val completions = CompletionCalculator.calculateCompletionsWithMpp(ayahStats)

        // Run the revision algorithm
        val revisionResults = RevisionAlgorithm.calculateRevisionResults(completions, settings)

        d { "📚 Found ${revisionResults.surahStates.size} surahs with revision results" }

        return revisionResults
    }

    /**
     * Get balanced revision result: the surahs due within the review window, scheduled as a WIRD,
     * together with today's progress
     *
     * @param reviewWindowDays Days ahead to include for revision
     * @param baseCycleDays Base cycle length in days
     * @param advanceThreshold Fraction for advancing
     * @param stayThreshold Fraction for staying
     * @param againThreshold Fraction below which a surah is revised again
     * @param requiredConsecutiveSuccesses Number of successive successes required
     * @return BalancedRevisionResult containing revision results, WIRD calculation, and progress, encoded as JSON
     */
    fun getBalancedRevisionResult(
        reviewWindowDays: Int,
        baseCycleDays: Int,
        advanceThreshold: Double,
        stayThreshold: Double,
        againThreshold: Double,
        requiredConsecutiveSuccesses: Int,
    ): String {
        d { "📚 Calculating balanced revision result" }

        val now = nowMs()
        // The 24L makes the product a Long, so large windows don't overflow Int. For example, 7
        // days gives 604,800,000 ms past now.
        val revisionThresholdMs = now + reviewWindowDays * 24L * 60 * 60 * 1000L

        // Get revision results
        val revisionResults = getRevisionResults(
            baseCycleDays = baseCycleDays,
            advanceThreshold = advanceThreshold,
            stayThreshold = stayThreshold,
            againThreshold = againThreshold,
            requiredConsecutiveSuccesses = requiredConsecutiveSuccesses,
        )

        d { "📚 Found ${revisionResults.surahStates.size} surahs with revision results" }

        // Step 1: Get all due surahs and sort ascending based on their due date
        val dueSurahs = revisionResults.surahStates
            .filter { it.value.nextReviewDate <= revisionThresholdMs }
            .toList()
            .sortedBy { it.second.nextReviewDate }
            .map { it.first }

        d { "📚 Found ${dueSurahs.size} due surahs" }

        // Step 2: Generate a WIRD calculation result for the due surahs over the review window
        val wirdResult = if (dueSurahs.isEmpty()) {
            // With nothing due the generator is not called. There are no sessions, so progress
            // only comes from the loop over surahs outside the session.
            WirdCalculationResult(
                wirdId = "EMPTY_REVISION",
                iterationId = "EMPTY_ITERATION",
                wirdUpdatedAt = 0L,
                sessionsCount = 0,
                sessionsUpdatedAt = 0L,
                sessions = emptyList(),
                ayahStats = emptyList(),
            )
        } else {
            // An in-memory REVIEW wird covering all of every due surah, spread over the review
            // window by Schedule.Days.
            val dueWird = Wird(
                id = "TEMP_REVISION_PREVIEW",
                name = "Revision Preview",
                action = Action.REVIEW,
                quantity = QuranQuantity.AllOf(),
                range = newQuranRefCollection(dueSurahs.map { newSurah(it) }),
                schedule = Schedule.Days(reviewWindowDays),
                settings = WirdSettings(),
                isArchived = false,
                isDeleted = false,
                createdAt = nowMs(),
                updatedAt = nowMs(),
                iterations = emptyList(),
                editHistory = emptyList(),
            )

            val dueIteration = WirdIteration(
                id = "TEMP_ITERATION",
                startedAt = now,
                startDate = getStringifiedDate(now),
            )
            wirdGenerator.getWirdCalculationResult(
                wird = dueWird,
                iteration = dueIteration,
            )
        }

        d { "📚 Found ${wirdResult.sessions.size} sessions for scheduled review" }

        // Read again because getRevisionResults does not return the per-ayah stats. These feed the
        // progress totals below.
        val ayahStats = statsManager.getAyahStats()
        val firstSession = wirdResult.sessions.firstOrNull()

        var totalPagesCompleted = 0.0
        var totalPagesDue = 0.0

        // Remaining (not yet reviewed) ranges of the surahs in the first session
        val remainingRanges = mutableListOf<QuranRange<Ayah>>()
        val scheduledSurahs = mutableSetOf<Int>()

        if (firstSession != null) {
            // A surah is taken from each range's start only. distinct stops a surah split across
            // several ranges from being counted twice.
            val surahsInScheduledSession = firstSession.plan.ayahRanges
                .map { it.start.surahNumber() }
                .distinct()

            for (surahNumber in surahsInScheduledSession) {
                scheduledSurahs.add(surahNumber)
                // A surah missing from surahStates gives null here. No ayah then counts as
                // reviewed since due, so the whole surah stays remaining.
                val nextReviewDate = revisionResults.surahStates[surahNumber]?.nextReviewDate
                val totalAyahs = numAyahsInSurah(surahNumber)

                // Find first ayah not reviewed since the surah became due; everything from there on is still due
                var firstIncompleteAyahNum: Int? = null
                // Example: ayahs 1–3 were reviewed since due, 4 was not, 5 was. The range becomes
                // 4..end, but pagesDue counts 4 and 6 onward, not 5.
                for (ayahNum in 1..totalAyahs) {
                    val stats = ayahStats[ayahToHash(surahNumber, ayahNum)]
                    val lastReviewedMs = stats?.lastReviewedAt?.asInstant()?.toEpochMilliseconds()
                    val reviewedSinceDue = nextReviewDate != null && lastReviewedMs != null && lastReviewedMs >= nextReviewDate

                    val reviewedAt = stats?.lastReviewedAt?.asInstant()
                    // Completed pages count any ayah of a scheduled surah reviewed today, whether
                    // or not it counted as due.
                    if (stats != null && reviewedAt != null && reviewedAt.isToday()) {
                        totalPagesCompleted += stats.fractionOfPage
                    }

                    if (firstIncompleteAyahNum == null && !reviewedSinceDue) {
                        firstIncompleteAyahNum = ayahNum
                    }
                    if (firstIncompleteAyahNum != null && !reviewedSinceDue) {
                        totalPagesDue += stats?.fractionOfPage ?: 0.0
                    }
                }

                // Null means every ayah was reviewed since due. The surah then gets no remaining
                // range and drops out of the first session.
                if (firstIncompleteAyahNum != null) {
                    val startAyahHash = ayahToHash(surahNumber, firstIncompleteAyahNum)
                    val endAyahHash = ayahToHash(surahNumber, totalAyahs)
                    remainingRanges.add(newAyahRange(newAyah(startAyahHash), newAyah(endAyahHash)))
                }
            }
        }

        val todayDateStr = getStringifiedDate(nowMs())

        // Count pages reviewed today for surahs outside the scheduled session that were due within the window
        for ((surahNumber, surahState) in revisionResults.surahStates) {
            // Scheduled surahs were already counted above; skipping them avoids counting today's
            // pages twice.
            if (surahNumber in scheduledSurahs) continue

            val latestHistory = surahState.history.lastOrNull()
            val originalNextReviewDate = latestHistory?.originalNextReviewDate
            // A null or zero original due date counts as not due.
            val wasDueBeforeThreshold = originalNextReviewDate != null &&
                originalNextReviewDate > 0L &&
                originalNextReviewDate <= revisionThresholdMs

            // Only surahs whose latest history entry is dated today and that were due within the
            // window add their pages reviewed today.
            if (latestHistory?.date == todayDateStr && wasDueBeforeThreshold) {
                val totalAyahs = numAyahsInSurah(surahNumber)
                for (ayahNum in 1..totalAyahs) {
                    val stats = ayahStats[ayahToHash(surahNumber, ayahNum)]
                    if (stats != null) {
                        val reviewedAt = stats.lastReviewedAt?.asInstant()
                        if (reviewedAt != null && reviewedAt.isToday()) {
                            totalPagesCompleted += stats.fractionOfPage
                        }
                    }
                }
            }
        }

        d { "📚 Progress: $totalPagesCompleted pages completed, $totalPagesDue pages due" }

        // Replace the first session's ranges with the remaining ones, keeping the other sessions after it
        val orderedSessions = if (firstSession != null && remainingRanges != firstSession.plan.ayahRanges) {
            val newPlan = PlannedSession(
                startAt = firstSession.plan.startAt,
                completeBy = firstSession.plan.completeBy,
                ayahRanges = remainingRanges.toMutableList(),
                unit = firstSession.plan.unit,
                durationMs = firstSession.plan.durationMs,
            )

            // Only the plan's ranges change; ids, timing, stats and status are copied from the
            // first session.
            listOf(
                WirdSession(
                    plan = newPlan,
                    sessionIds = firstSession.sessionIds,
                    startedAt = firstSession.startedAt,
                    completedAt = firstSession.completedAt,
                    durationMs = firstSession.durationMs,
                    unitsCompleted = firstSession.unitsCompleted,
                    ayahStats = firstSession.ayahStats,
                    status = firstSession.status,
                ),
            ) + wirdResult.sessions.drop(1)
        } else {
            wirdResult.sessions
        }

        // Recreate wirdResult with ordered sessions
        val modifiedWirdResult = WirdCalculationResult(
            wirdId = wirdResult.wirdId,
            iterationId = wirdResult.iterationId,
            wirdUpdatedAt = wirdResult.wirdUpdatedAt,
            sessionsCount = wirdResult.sessionsCount,
            sessionsUpdatedAt = wirdResult.sessionsUpdatedAt,
            sessions = orderedSessions,
            ayahStats = wirdResult.ayahStats,
        )

        val progress = ProgressInfo(
            pagesCompleted = totalPagesCompleted,
            pagesDue = totalPagesDue,
        )

        val balancedResult = BalancedRevisionResult(
            revisionResults = revisionResults,
            wirdCalculationResult = modifiedWirdResult,
            currentSessionProgress = progress,
        )

        d { "📚✅ Completed balanced revision calculation" }
        // Callers receive the result as a JSON string encoded with the shared json instance.
        return json.encodeToString(balancedResult)
    }
}
