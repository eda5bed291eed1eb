package ai.zenvovo.shared.badge

import ai.zenvovo.shared.data.Database
import ai.zenvovo.shared.getActiveQuranSessions
import ai.zenvovo.shared.getStreakInfo
import ai.zenvovo.shared.wird.AYAH_COUNT
import ai.zenvovo.shared.wird.SessionType
import ai.zenvovo.shared.wird.expandAyahRangeToIdList
import ai.zenvovo.shared.wird.getLocalDateFromString
import ai.zenvovo.shared.wird.getStringifiedDate
import ai.zenvovo.shared.wird.nowMs
import java.time.DayOfWeek

/**
 * Decides which of the caller's unearned badges the stored history now satisfies. It never returns
 * a badge whose "<key>_<level>" string is absent from the given set.
 */
class BadgeCalculator(private val db: Database) {

    /**
     * Main entry point for determining which badges a user has earned.
     *
     * @param unearnedBadgesNamesSet A set of strings, where each string is a badge key + level (e.g., "committed_0")
     * that the user has not yet been awarded.
     * @return A List of `Badge` objects that the user has now met the criteria for.
     */
    fun calculateEarnedBadges(unearnedBadgesNamesSet: Set<String>): List<Badge> {
        val earnedBadges = mutableListOf<Badge>()

        // Streak badges come first in the returned list, followed by session badges in the order
        // they are evaluated below.
        calculateStreakBadges(unearnedBadgesNamesSet, earnedBadges)
        calculateSessionBadges(unearnedBadgesNamesSet, earnedBadges)

        return earnedBadges
    }

    /**
     * Calculates 'streak' badges based on the user's longest streak.
     */
    private fun calculateStreakBadges(unearnedBadgesSet: Set<String>, earnedBadges: MutableList<Badge>) {
        // To accurately find the longest streak, we need to analyze the entire session history.
        // If none of the streak badge levels is in the unearned set, we can skip this expensive operation.
        if (LONGEST_STREAK_BADGE_LEVELS.indices.none { unearnedBadgesSet.contains("committed_$it") }) {
             // No streak level can be awarded, so the streak history is not loaded at all.
             return
        }

        val today = getStringifiedDate(nowMs())
        val streakInfo = db.getStreakInfo(today)

        // Iterate through the defined streak levels and award a badge for each one achieved.
        for ((index, level) in LONGEST_STREAK_BADGE_LEVELS.withIndex()) {
            // Check if the user has met the streak requirement AND has not already earned this specific badge level.
            if (streakInfo.longestStreak >= level && unearnedBadgesSet.contains("committed_$index")) {
                // The level is the position in LONGEST_STREAK_BADGE_LEVELS. Every level that is
                // reached and still unearned is added, so several can be awarded in one call.
                earnedBadges.add(Badge("committed", index))
            }
        }
    }

    /**
     * Calculates all badges that depend on session data: reciter, prophetic wird, etc.
     */
    private fun calculateSessionBadges(unearnedBadgesSet: Set<String>, earnedBadges: MutableList<Badge>) {
        // --- Initialize tracking variables ---

        // Set of all unique ayahs the user has ever read (for precise ayah completion badges).
        val allTimeCompletedAyahsSet = mutableSetOf<Int>()

        // Sets and counters for specific time-window and duration badges.
        val propheticWirdAyahsSet = mutableSetOf<Int>()
        val shadeOfTheQuranAyahsSet = mutableSetOf<Int>()
        val recitedAyahsSet = mutableSetOf<Int>()
        var totalRecitationDuration = 0L

        // Date calculations for the rolling windows.
        val now = nowMs()
        // These are rolling windows of fixed 24-hour days ending now, not calendar-day boundaries.
        // For example, 7 days is 604,800,000 ms.
        val oneWeekAgo = now - (7L * 24 * 60 * 60 * 1000)
        val thirtyDaysAgo = now - (30L * 24 * 60 * 60 * 1000)

        // Map to track recited (as in "completed") Surah Al-Kahf ayahs, keyed by date, for the Friday badge.
        val kahfSessionsByDate = mutableMapOf<String, MutableSet<Int>>()

        // Badge keys for conditional processing.
        val propheticWirdUnearned = unearnedBadgesSet.contains("prophetic_wird_0")
        val shadeOfTheQuranUnearned = unearnedBadgesSet.contains("shade_of_the_quran_0")

        // --- Iterate through the full session history ---
        val sessions = db.getActiveQuranSessions()

        for (session in sessions) {
            // Convert this entire session into a concrete list of ayah IDs once, to be reused for all tracking.
            val sessionAyahs = expandAyahRangeToIdList(
                session.startSurahNumber, session.startAyahNumber,
                session.endSurahNumber, session.endAyahNumber
            )

            // --- Update relevant sets based on session data and unearned status ---

            // Only add ayahs if the prophetic wird badge has not yet been earned.
            if (propheticWirdUnearned && session.startedAt >= oneWeekAgo) {
                // Both window sets take every session type, including OFF_PLATFORM. Because these
                // are sets, an ayah read more than once counts only once.
                propheticWirdAyahsSet.addAll(sessionAyahs)
            }

            // Only add ayahs if the shade of the quran badge has not yet been earned.
            if (shadeOfTheQuranUnearned && session.startedAt >= thirtyDaysAgo) {
                shadeOfTheQuranAyahsSet.addAll(sessionAyahs)
            }

            // Off-platform sessions count only toward the two rolling-window badges above.
            if (session.sessionType != SessionType.OFF_PLATFORM) {
                allTimeCompletedAyahsSet.addAll(sessionAyahs)

                if (session.sessionType == SessionType.RECITE) {
                    recitedAyahsSet.addAll(sessionAyahs)
                    // Summed in the same units as RECITATION_TIME_BADGE_LEVELS, because the two
                    // are compared directly.
                    totalRecitationDuration += session.duration
                }

                // Specific logic for the "People of the Cave" (Surah Al-Kahf) Friday tracking.
                if (getLocalDateFromString(session.date).dayOfWeek == DayOfWeek.FRIDAY) {
                    // Keyed by the session's date string, so Kahf ayahs from several sessions on
                    // one Friday add up, but ayahs from separate Fridays never combine.
                    val dailyKahfSet = kahfSessionsByDate.getOrPut(session.date) { mutableSetOf() }
                    // Filter the already-computed sessionAyahs to get only the Kahf ones.
                    dailyKahfSet.addAll(sessionAyahs.filter { ayahId ->
                        ayahId in KAHF_AYAH_RANGE
                    })
                }
            }
        }

        // --- Evaluate all session-based badges against the aggregated data ---

        // Evaluate recitation time badges.
        for ((index, requiredDuration) in RECITATION_TIME_BADGE_LEVELS.withIndex()) {
            if (totalRecitationDuration >= requiredDuration && unearnedBadgesSet.contains("reciter_$index")) {
                earnedBadges.add(Badge("reciter", index))
            }
        }

        // Evaluate Prophetic Wird badge (all 6236 ayahs of the Quran in the last 7 days).
        if (propheticWirdUnearned && propheticWirdAyahsSet.size == AYAH_COUNT) {
            // The set holds only distinct IDs, so its size reaches 6236 only when the window
            // covers that many different ayahs.
            earnedBadges.add(Badge("prophetic_wird", 0))
        }

        // Evaluate Shade of the Quran badge (all 6236 ayahs of the Quran in the last 30 days).
        if (shadeOfTheQuranUnearned && shadeOfTheQuranAyahsSet.size == AYAH_COUNT) {
            earnedBadges.add(Badge("shade_of_the_quran", 0))
        }

        // Evaluate People of the Cave badge (any Friday with all ayahs of Kahf).
        if (unearnedBadgesSet.contains("people_of_the_cave_0")) {
            if (kahfSessionsByDate.values.any { it.size == KAHF_AYAH_COUNT }) {
                earnedBadges.add(Badge("people_of_the_cave", 0))
            }
        }

        // Evaluate ayah completion badges using `allTimeCompletedAyahs`.
        for ((surahKey, requiredAyahs) in ayahCompletionBadgeRequirements) {
            // Only level 0 exists for these badges. Every required ayah must appear in the
            // non-off-platform history, in any order and across any number of sessions.
            if (unearnedBadgesSet.contains(surahKey + "_0") && allTimeCompletedAyahsSet.containsAll(requiredAyahs)) {
                earnedBadges.add(Badge(surahKey, 0))
            }
        }
    }
}
