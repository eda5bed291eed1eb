package ai.zenvovo.shared.memorization

import ai.zenvovo.shared.getMemorizationSessionsWithMistakesNewestFirst
import ai.zenvovo.shared.data.Database
import ai.zenvovo.shared.wird.RecitationMode
import ai.zenvovo.shared.wird.Session
import ai.zenvovo.shared.wird.expandAyahRangeToHashList
import ai.zenvovo.shared.wird.positionToWordHash

/**
 * Calculates memorization statistics from session data.
 *
 * The statistics tracked are:
 *
 * 1. **recitationsByAyah**: Map of ayah number to list of recitation entries
 *    - Only includes recitations from Correction/Detection/Test sessions
 *
 * 2. **mistakesByWord**: Map of word hash to list of mistake entries
 *    - Includes non-removed mistakes from Correction/Detection/Test sessions
 *
 * 3. **wordScores**: Map of word hash to WMA recall score (0.0 - 1.0)
 *    - 1.0 = perfect recall (no mistakes)
 *    - 0.0 = failed recall (mistakes in all recent recitations)
 *
 * 4. **ayahScores**: Map of ayah number to minimum recall score (0.0 - 1.0)
 *    - Minimum WMA score across all words with mistakes in that ayah, 1.0 if none
 *
 * 5. **pageScores**: left empty here
 *
 * 6. **automaticEntry**: Ayahs implicitly marked as memorized by non-test sessions
 *
 * ## WMA Recall Score Algorithm
 *
 * Uses up to 12 most recent recitation sessions per word:
 * - Calculate weight for each session: weight_i = (N - i) / [N(N+1)/2]
 * - Score = Σ(result_i × weight_i) where result=0 if miss, 1 if pass
 */
class MemorizationStatsCalculator(private val db: Database) {

    // Maximum recitation sessions to consider for WMA calculation per word
    private val WMA_MAX_SESSIONS = 12

    /**
     * Calculate comprehensive statistics from all memorization sessions.
     *
     * @param manualEntries Map of manually marked ayahs
     * @return Complete MemorizationStats with all calculated scores
     */
    fun calculateMemorizationStats(manualEntries: Map<Int, MemorizationEntry>): MemorizationStats {
        val sessions = db.getMemorizationSessionsWithMistakesNewestFirst()
        if (sessions.isEmpty()) {
            // With no sessions, the given manualEntries are not carried into the result.
            return MemorizationStats()
        }

        return generateStats(sessions, manualEntries)
    }

    /**
     * Generate statistics from a list of memorization sessions.
     *
     * @param sessions List of recitation sessions with mistakes, newest first
     * @param manualEntries Map of manually marked ayahs; an ayah marked as not memorized
     *                      ignores sessions created before the mark.
     * @return Complete MemorizationStats with all calculated scores and implicit memorization entries
     */
    private fun generateStats(
        sessions: List<Session>,
        manualEntries: Map<Int, MemorizationEntry>,
    ): MemorizationStats {
        // Initialize data structures
        val recitationsByAyah = mutableMapOf<Int, MutableList<RecitationEntry>>()
        val mistakesByWord = mutableMapOf<Int, MutableList<MistakeEntry>>()
        val wordScores = mutableMapOf<Int, Double>()
        val ayahScores = mutableMapOf<Int, Double>()
        // Ayahs implicitly marked as memorized by any non-test session
        val mergedManualEntries = mutableMapOf<Int, MemorizationEntry>()

        // Build all maps in a single pass through sessions
        sessions.forEach { session ->
            val isCorrectionOrDetection =
                session.recitationMode == RecitationMode.CORRECTION ||
                    session.recitationMode == RecitationMode.DETECTION ||
                    session.recitationMode == RecitationMode.TEST
            // Test sessions record recitations and mistakes, but they never mark an ayah as
            // implicitly memorized.
            val isTestMode = session.recitationMode == RecitationMode.TEST

            // Ayahs in this session that are not superseded by a manual entry
            val ayahsInSession = mutableSetOf<Int>()
            expandAyahRangeToHashList(
                session.startSurahNumber,
                session.startAyahNumber,
                session.endSurahNumber,
                session.endAyahNumber,
            ).forEach { ayah ->
                // A manual "not memorized" mark takes precedence over sessions
                // created before the mark.
                val manual = manualEntries[ayah]
                // A session created at exactly the mark's timestamp still counts. A memorized mark
                // never excludes a session.
                if (manual == null || manual.isMemorized || session.createdAt >= manual.timestamp) {
                    ayahsInSession.add(ayah)
                    if (!isTestMode) {
                        // Sessions are visited newest first, so each older non-test session
                        // overwrites this entry. The final entry holds the startedAt of the oldest
                        // qualifying session.
                        mergedManualEntries[ayah] = MemorizationEntry(true, session.startedAt)
                    }
                    // Track recitations (only for Correction/Detection/Test mode)
                    if (isCorrectionOrDetection) {
                        // Each recitation entry is added once for every session that covers this
                        // ayah, in session order.
                        recitationsByAyah.getOrPut(ayah) { mutableListOf() }
                            .add(
                                RecitationEntry(
                                    sessionId = session.id,
                                    timestamp = session.createdAt,
                                    hasAudio = session.hasAudio,
                                ),
                            )
                        // Track recitation without any mistakes as baseline score
                        ayahScores[ayah] = 1.0
                    }
                }
            }

            // Track mistakes from memorization sessions.
            // Removed mistakes and mistakes on ayahs excluded above are skipped.
            if (isCorrectionOrDetection) {
                // A session whose mistakes list is null is treated as having none. Its ayahs keep
                // the 1.0 baseline unless another session adds mistakes.
                session.mistakes?.forEach { mistake ->
                    if (mistake.removedAt == null && ayahsInSession.contains(mistake.ayah)) {
                        mistake.positions.forEach { p ->
                            val hash = positionToWordHash(p)
                            // One session can add several entries for the same word, from repeated
                            // positions or from several mistakes. Scoring collapses them by
                            // session ID, so they count as a single miss.
                            mistakesByWord.getOrPut(hash) { mutableListOf() }
                                .add(MistakeEntry(session.id, mistake.id, session.createdAt))
                        }
                    }
                }
            }
        }

        // Update wordScores and ayahScores using WMA Recall Score algorithm
        updateMemorizationAyahAndWordScores(recitationsByAyah, mistakesByWord, wordScores, ayahScores)

        return MemorizationStats(
            recitationsByAyah = recitationsByAyah,
            mistakesByWord = mistakesByWord,
            wordScores = wordScores,
            ayahScores = ayahScores,
            automaticEntry = mergedManualEntries,
        )
    }

    /**
     * Calculate WMA Recall Score for each word.
     *
     * Algorithm:
     * 1. For each word, get last up to 12 sessions where its ayah was recited
     * 2. Result_i = 0 if mistake exists for that word in session, else 1
     * 3. Weight_i = (N - i) / [N(N+1)/2] where i is session index (0 = most recent)
     * 4. Score = Σ(Result_i × Weight_i)
     */
    private fun updateMemorizationAyahAndWordScores(
        recitationsByAyah: Map<Int, List<RecitationEntry>>,
        mistakesByWord: Map<Int, List<MistakeEntry>>,
        wordScores: MutableMap<Int, Double>,
        ayahScores: MutableMap<Int, Double>,
    ) {
        // Only calculate scores for words that have mistakes
        // Ayahs without mistakes keep their baseline score of 1.0 (set earlier)
        mistakesByWord.forEach { (word, mistakes) ->
            // Derive ayah from word hash for recitation lookup
            val ayah = word / 1000
            // If the derived ayah has no recitation entries, the result list is empty and the word
            // scores 0.0.
            val recitations = recitationsByAyah[ayah] ?: emptyList()

            // Get the last WMA_MAX_SESSIONS recitation sessions for this ayah
            val recentRecitations = recitations.take(WMA_MAX_SESSIONS)

            // Create a set of session IDs that have mistakes for this word
            val mistakeSessionIds = mistakes.map { it.sessionId }.toSet()

            // Build results list: true if a mistake exists in that session
            val results = recentRecitations.map { recitation ->
                recitation.sessionId in mistakeSessionIds
            }

            // Calculate WMA (only for words with mistakes)
            val wma = calculateWma(results)
            // Scores are written only for words that have at least one mistake entry. A word with
            // no mistakes has no key in wordScores.
            wordScores[word] = wma
            // The ayah score is the lowest word score in that ayah. The 1.0 fallback applies when
            // the ayah has no recitation baseline.
            ayahScores[ayah] = minOf(ayahScores[ayah] ?: 1.0, wma)
        }
    }

    /**
     * Calculate Weighted Moving Average for the recitation history.
     *
     * @param results List of results where true = mistake (miss), false = no mistake (pass)
     *                Ordered most recent first (index 0 = most recent)
     * @return WMA score between 0.0 and 1.0
     */
    private fun calculateWma(results: List<Boolean>): Double {
        // An empty history scores 0.0, the same as missing every recitation, not 1.0.
        if (results.isEmpty()) {
            return 0.0
        }

        val tasks = results.take(WMA_MAX_SESSIONS)
        val totalTasks = tasks.size

        // Sum of weights for normalization: [N(N+1)/2]
        val totalWeight = totalTasks * (totalTasks + 1) / 2.0

        // Calculate weighted score
        val weightedSum = tasks.mapIndexed { index, hadMistake ->
            // Weight for session at index i: (N - i) / totalWeight
            // Index 0 (most recent) gets highest weight, last one gets lowest
            if (hadMistake) 0.0 else (totalTasks - index) / totalWeight
        }

        return weightedSum.sum()
    }
}
