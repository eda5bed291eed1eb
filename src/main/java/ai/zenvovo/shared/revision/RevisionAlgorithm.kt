package ai.zenvovo.shared.revision

import ai.zenvovo.shared.wird.nowMs

/**
 * Main revision algorithm
 */
object RevisionAlgorithm {
    
    /**
     * Calculate revision results for all surahs based on completion events
     */
    fun calculateRevisionResults(
        completionEvents: List<CompletionEvent>,
        settings: RevisionSettings,
    ): RevisionResults {
        // Initialize state for all surahs that appear in completion events
        val surahStates = mutableMapOf<Int, SurahRevisionState>()
        
        // Get unique surahs from completion events
        val surahs = completionEvents.map { it.surah }.toSet()
        // Only surahs with at least one event get a state; other surahs are absent from the
        // results.
        for (surah in surahs) {
            surahStates[surah] = SurahRevisionState(surahNumber = surah)
        }
        
        // Group completion events by end date for daily processing
        val eventsByDate = completionEvents
            .sortedBy { it.endDate }
            .groupBy { it.endDate }
        
        // Process each date's completions
        for ((date, events) in eventsByDate) {
            // Dates sort as strings, and same-day events keep their input order because sortedBy
            // is stable.
            for (event in events) {
                val currentState = surahStates[event.surah] ?: continue
                // Each review builds on the state left by the one before, so processing order
                // changes the result.
                surahStates[event.surah] = currentState.processReview(
                    date = date,
                    mppScore = event.mppScore,
                    settings = settings,
                    completionTime = event.endTimestamp
                )
            }
        }
        
        return RevisionResults(
            surahStates = surahStates,
            lastCalculatedAt = nowMs()
        )
    }

}
