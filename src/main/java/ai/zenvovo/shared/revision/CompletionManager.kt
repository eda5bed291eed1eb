package ai.zenvovo.shared.revision

import ai.zenvovo.shared.app.Loggable
import ai.zenvovo.shared.app.d
import ai.zenvovo.shared.stats.StatsManager
import ai.zenvovo.shared.wird.json
import kotlinx.serialization.encodeToString

class CompletionManager(private val statsManager: StatsManager) : Loggable {
    
    /**
     * Calculate completions from ayah stats and return as JSON string
     */
    fun calculateCompletions(): String {
        d { "📊 Calculating Completions" }
        
        val allAyahStats = statsManager.getAyahStats()
        val completions = CompletionCalculator.calculateCompletionsWithMpp(allAyahStats)
        
        d { "📊 Found ${completions.size} completion events" }
        
        // Sort completions by surah and end timestamp, then group by surah
        val groupedCompletions = completions
            .sortedWith(compareBy({ completion -> completion.surah }, { completion -> completion.endTimestamp }))
            .groupBy { completion -> completion.surah }
        
        // groupBy keeps encounter order, so surah keys come out ascending and each surah's events
        // run oldest to newest by end timestamp.
        return json.encodeToString(groupedCompletions)
    }
}
