/*
 * Rebuilds per-ayah recitation statistics from stored sessions and rolls them up to surah, page,
 * rub, hizb, juz and whole-Quran level. calculateStats first decodes manual memorization entries
 * into shared state. getAyahStats then resumes from the newest checkpoint stored under a hash of
 * those entries and folds in only the sessions recorded after it, falling back to a blank map when
 * there is nothing to apply. updateAyahStatsFromSessions mutates the per-ayah records in place and
 * asks updateMemorizationStatus whether each memorization session counts as a review. It then
 * writes ayah stats, rolled-up stats and a new checkpoint in three separate transactions.
 */
package ai.zenvovo.shared.stats

import ai.zenvovo.shared.DBManager
import ai.zenvovo.shared.getLatestValidCheckpoint
import ai.zenvovo.shared.randomUUID
import ai.zenvovo.shared.selectRecitationSessionsOldestFirstWithMistakes
import ai.zenvovo.shared.selectRecitationSessionsOldestFirstWithMistakesAfterTimestamp
import ai.zenvovo.shared.writeTx
import ai.zenvovo.shared.app.Loggable
import ai.zenvovo.shared.app.SharedEventEmitter
import ai.zenvovo.shared.app.d
import ai.zenvovo.shared.data.AyahStatsCheckpoint
import ai.zenvovo.shared.data.Database
import ai.zenvovo.shared.memorization.MemorizationEntry
import ai.zenvovo.shared.wird.Ayah
import ai.zenvovo.shared.wird.Hizb
import ai.zenvovo.shared.wird.Juz
import ai.zenvovo.shared.wird.Page
import ai.zenvovo.shared.wird.RecitationMode
import ai.zenvovo.shared.wird.Rub
import ai.zenvovo.shared.wird.Session
import ai.zenvovo.shared.wird.Surah
import ai.zenvovo.shared.wird.TheQuran
import ai.zenvovo.shared.wird.ayahRange
import ai.zenvovo.shared.wird.daysBetween
import ai.zenvovo.shared.wird.fractionOfPage
import ai.zenvovo.shared.wird.json
import ai.zenvovo.shared.wird.maxId
import ai.zenvovo.shared.wird.minId
import ai.zenvovo.shared.wird.newAyah
import ai.zenvovo.shared.wird.newHizb
import ai.zenvovo.shared.wird.newJuz
import ai.zenvovo.shared.wird.newPage
import ai.zenvovo.shared.wird.newQuranRange
import ai.zenvovo.shared.wird.newRub
import ai.zenvovo.shared.wird.newSurah
import ai.zenvovo.shared.wird.newTheQuran
import ai.zenvovo.shared.wird.nowMs
import ai.zenvovo.shared.wird.numWords
import ai.zenvovo.shared.wird.now
import ai.zenvovo.shared.wird.toLocalDateHere
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlin.math.min


private const val STATS_VERSION = 1L

/**
 * Name of the stats debug event the React Native module declares.
 */
internal const val STATS_DEBUG = "STATS_DEBUG"

class StatsManager(private val eventEmitter: SharedEventEmitter, private val lifecycleScope: CoroutineScope, private val dbManager: DBManager) : Loggable {

    /**
     * Keyed by ayah id and replaced on each calculateStats call; until that call runs it is empty,
     * so no manual overrides apply.
     */
    private var manualEntries: Map<Int, MemorizationEntry> = emptyMap()

    /**
     * Calls dbManager.db() on every access rather than caching the database.
     */
    private val db : Database
        get() = dbManager.db()

    /**
     * One AyahStats per ayah id from the first to the last ayah, seeded only with page fraction
     * and word count; this map must hold every id because later lookups use !!.
     */
    private fun generateBlankAyahStats(): Map<Int, AyahStats> {

        return newQuranRange(newAyah(Ayah::class.minId()), newAyah(Ayah::class.maxId())).associate { ayah ->
            ayah.id to AyahStats(ayah.id, ayah.fractionOfPage(), ayah.numWords())
        }

    }

    fun getAyahStats(): Map<Int, AyahStats> {

        val t0 = nowMs()

        val sessionsData: List<Session>
        // Manual entries take part in the hash, so any change to them selects a different
        // checkpoint lineage. For example, a map hash of 5 gives 5 * 31 + 1 = 156.
        val manualEntriesHash = manualEntries.hashCode().toLong()
        val checkpointManualEntriesHash = manualEntriesHash * 31 + 1

        d { "🧮⚪️➡️ Fetching latest valid checkpoint (hash=${checkpointManualEntriesHash})" }

        // New checkpoints are stored under the same hash (see the insert below), so reuse only
        // works when the manual entries are unchanged.
        val checkpoint : AyahStatsCheckpoint? = db.getLatestValidCheckpoint(checkpointManualEntriesHash)

        if(checkpoint != null){
            d { "🧮🔴➡️ Loading sessions from DB after checkpoint at ${checkpoint.maxDate}" }
            // Sessions come oldest first, so replaying them in order keeps lastReadAt and
            // memorizedAt moving forward in time.
            sessionsData = db.selectRecitationSessionsOldestFirstWithMistakesAfterTimestamp(checkpoint.maxSessionStartedAt)
        }else{
            d { "🧮🔴➡️ Loading all sessions from DB" }
            sessionsData = db.selectRecitationSessionsOldestFirstWithMistakes()
        }

        d { "🧮🟠🔄 Generating ayah stats from ${sessionsData.size} sessions" }

        // With no new sessions, nothing is recomputed or written: the checkpoint's stored map is
        // returned as is, or a blank map when there is neither.
        val ayahStats: Map<Int, AyahStats> =
            if(sessionsData.isNotEmpty()){
                updateAyahStatsFromSessions(sessionsData, checkpoint, checkpointManualEntriesHash)
            } else if(checkpoint != null){
                checkpoint.ayahStatsJson ?: generateBlankAyahStats()
            } else{
                generateBlankAyahStats()
            }


        d { "🧮🟢✅ Completed calculating Quran ID stats in ${nowMs() - t0}ms" }

        return ayahStats

    }

    fun getMaxMemorizationSessionUpdatedAt(): Long {


        // MAX over memorization sessions is null when there are none, which is reported as 0.
        val row = db.sessionQueries.selectLatestMemorizationSessionUpdatedAt().executeAsOne()

        return row.MAX ?: 0L

    }

    /**
     * Decoding fails with an exception on malformed JSON, before any stats are touched. Manual
     * entries must be set here before getAyahStats runs, because the update loop reads them per
     * ayah.
     */
    @Throws(Exception::class)
    fun calculateStats(manualEntriesJson: String): String {


        manualEntries = json.decodeFromString<Map<Int, MemorizationEntry>>(MapSerializer(Int.serializer(), MemorizationEntry.serializer()), manualEntriesJson)

        d { "🧮 Loaded ${manualEntries.count()} manual memorization entries" }

        //stats are built from the latest checkpoint plus the sessions recorded after it

        return json.encodeToString(MapSerializer(Int.serializer(), AyahStats.serializer()), getAyahStats())


    }

    /**
     * Update memorization status for an ayah based on a session
     * @return true if the session counts as a review of the memorized ayah, false otherwise
     */
    private fun updateMemorizationStatus(
        session: Session,
        manualEntry: MemorizationEntry?,
        ayahStats: AyahStats
    ): Boolean {


        // True for every mode except TEST, so a TEST-mode session can never be the one that first
        // sets memorizedAt.
        val treatAsMemorizedWhileTesting = session.recitationMode != RecitationMode.TEST

        // Handle using manual entries or when no manual entry exists
        return when {
            // Case 1: Manual entry exists and explicitly marks as not memorized
            manualEntry != null && !manualEntry.isMemorized -> {
                val entryDate = manualEntry.timestamp

                // Session is older than entry, don't update memorization
                if (session.startedAt < entryDate) {
                    return false
                } else if(ayahStats.memorizedAt != null && ayahStats.memorizedAt!! >= entryDate) {

                    //we consider you memorized since that's the last time you memorized
                    return true
                }else if (!treatAsMemorizedWhileTesting) {
                    return false
                } else {
                    // Newer session while not memorized manually
                    // Outside test mode, we treat it as memorized
                    ayahStats.memorizedAt = session.startedAt
                    return true  // Status updated
                }
            }

            // Case 2: Manual entry exists and explicitly marks as memorized
            manualEntry != null && manualEntry.isMemorized -> {
                // Only sessions from the entry onward count
                if(ayahStats.memorizedAt == null){
                    ayahStats.memorizedAt = manualEntry.timestamp
                }
                return session.startedAt >= manualEntry.timestamp

            }

            // Case 3: No manual entry exists
            else -> {
                // Not yet memorized
                // When no manual entry exists:
                // 1. In test mode: don't count the session
                // 2. Not in test mode: mark as memorized at this session

                if(ayahStats.memorizedAt == null) {


                    if (!treatAsMemorizedWhileTesting) {
                        return false
                    } else {
                        // Newer session while not memorized manually
                        // Outside test mode, we treat it as memorized
                        ayahStats.memorizedAt = session.startedAt
                    }
                }
                //only sessions from the memorization onward count
                return session.startedAt >= (ayahStats.memorizedAt ?: 0L)
                
            }
        }
    }

    /**
     * The AyahStats objects come from the checkpoint or the blank map and are mutated in place.
     * maxSessionUpdatedAt is the newest updatedAt among the new sessions; it is shared by every
     * row written below.
     */
    private fun updateAyahStatsFromSessions(sessionsData: List<Session>, checkpoint: AyahStatsCheckpoint?, checkpointManualEntriesHash: Long) : Map<Int, AyahStats>{


        var ayahStatsMap = checkpoint?.ayahStatsJson ?: generateBlankAyahStats()
        val maxSessionUpdatedAt = sessionsData.maxOfOrNull { it.updatedAt } ?: 0L

        for(session in sessionsData){

            val isMemorizationSession = session.isMemorization == true

            val ayahRange = session.ayahRange()

            for(ayah in ayahRange){

                var result = ayahStatsMap[ayah.id]!!

                val manualEntry = manualEntries[ayah.id]

                // Every session covering the ayah counts as a read, whether or not it is a
                // memorization session.
                result.lastReadAt = session.startedAt
                result.readCount++
                if (isMemorizationSession) {

                    if(!updateMemorizationStatus(session, manualEntry, result)){
                        // The continue also skips the average recalculation below, so that ayah's
                        // averages keep their previous values.
                        continue
                    }

                    // Only mistakes on this ayah that were not removed count. Two mistakes on word
                    // 3 and one on word 5 add 3 to mistakeCount but only 2 to mistakeWordCount,
                    // because word numbers go through a set.
                    val mistakesForThisWord = session.mistakes?.filter { it.ayah == ayah.id && it.removedAt == null } ?: emptyList()
                    val wordIdsWithIssue = mistakesForThisWord.flatMap { it.positions.map { it.wordNumber } }.toSet()

                    result.lastReviewedAt = session.startedAt
                    result.reviewCount++
                    result.mistakeCount += mistakesForThisWord.size
                    result.mistakeWordCount += wordIdsWithIssue.size

                    // Days since the previous counted review; 0 for the first review.
                    val gapDays = result.reviewDates.lastOrNull()?.let { daysBetween(it, session.date) } ?: 0

                    // These five lists each gain exactly one entry per counted review, so index i
                    // in each refers to the same review.
                    result.reviewTimes.add(session.startedAt)
                    result.reviewDates.add(session.date)
                    result.mistakeCounts.add(mistakesForThisWord.size)
                    result.mistakeWordCounts.add(wordIdsWithIssue.size)
                    result.reviewGapsDays.add(gapDays)


                }

                // Ayahs with no counted review get zeroed averages rather than dividing by an
                // empty list.
                if (result.reviewTimes.isEmpty()) {
                    result.ayahAccuracyAvg = 0.0
                    result.mistakeCountAvg = 0.0
                    result.wordAccuracyAvg = 0.0
                    result.mppAvg = 0.0
                    result.reviewGapDaysAvg = 0.0
                } else {
                    // This is the share of reviews with no mistakes. mistakeCounts [0,2,0,1] gives
                    // 2/4 = 0.5, and mistakeCountAvg gives 0.75.
                    result.ayahAccuracyAvg = 1.0 * result.mistakeCounts.count { it == 0 } / result.mistakeCounts.size
                    result.mistakeCountAvg = result.mistakeCounts.average()
                    // Each review scores 1 minus the fraction of wrong words, capped at 1. With 10
                    // words and mistakeWordCounts [0,2], the scores are 1.0 and 0.8, averaging
                    // 0.9.
                    result.wordAccuracyAvg = result.mistakeWordCounts.map { 1 - min(it.toDouble() / result.wordCount, 1.0) }.average()
                    // Mistakes are scaled to a full page. One mistake on an ayah covering 0.1 of a
                    // page counts as 10.
                    result.mppAvg = result.mistakeCounts.map { it.toDouble() / result.fractionOfPage }.average()

                    // The gap from the last review to today joins the list, and zero gaps are
                    // dropped. Gaps [0,3,0] plus 4 days since give [3,4], averaging 3.5. The value
                    // depends on the date of the run.
                    val daysSinceLastRecitation = daysBetween(result.reviewDates.last(), now().toLocalDateHere().toString())
                    result.reviewGapDaysAvg = (result.reviewGapsDays + daysSinceLastRecitation).filter { it != 0 }.let { if (it.isEmpty()) 0.0 else it.average() }
                }

            }



        }


        d { "🧮🟡⬅️ Inserting ayah stats to DB" }

        // Every ayah row is rewritten, including ayahs no new session touched.
        db.writeTx {
            for(stat in ayahStatsMap.values){

                ayahStatsQueries.insertOrReplace(
                    stat.id,
                    stat.fractionOfPage,
                    stat.wordCount,
                    stat.memorizedAt,
                    stat.lastReadAt,
                    stat.lastReviewedAt,
                    stat.readCount,
                    stat.reviewCount,
                    stat.mistakeCount,
                    stat.mistakeWordCount,
                    stat.ayahAccuracyAvg,
                    stat.mistakeCountAvg,
                    stat.wordAccuracyAvg,
                    stat.mppAvg,
                    stat.reviewGapDaysAvg,
                    stat.reviewDates,
                    stat.reviewTimes,
                    stat.mistakeCounts,
                    stat.mistakeWordCounts,
                    stat.reviewGapsDays,
                    maxSessionUpdatedAt,
                    stat.updatedAt
                )

            }
        }

        d { "🧮🔵🔄 Generating Quran ID stats" }

        // Each level is built over its full id range; theQuran's range starts and ends at the same
        // id, giving one entry.
        val surahs = newQuranRange(newSurah(Surah::class.minId()), newSurah(Surah::class.maxId())).associate { surah ->
            surah.id to QuranIdStats(surah)
        }

        val pages = newQuranRange(newPage(Page::class.minId()), newPage(Page::class.maxId()))
            .associate { page -> page.id to QuranIdStats(page) }

        val rubs = newQuranRange(newRub(Rub::class.minId()), newRub(Rub::class.maxId()))
            .associate { rub -> rub.id to QuranIdStats(rub) }

        val hizbs = newQuranRange(newHizb(Hizb::class.minId()), newHizb(Hizb::class.maxId()))
            .associate { hizb -> hizb.id to QuranIdStats(hizb) }

        val juzs = newQuranRange(newJuz(Juz::class.minId()), newJuz(Juz::class.maxId()))
            .associate { juz -> juz.id to QuranIdStats(juz) }

        val theQuran = newQuranRange(newTheQuran(), newTheQuran())
            .associate { quran -> quran.id to QuranIdStats(quran) }

        for(quranIdMap in listOf(surahs, pages, rubs, hizbs, juzs, theQuran)){

            for(quranIdStat in quranIdMap.values) {

                // Relies on the ayah map holding every ayah of each range; a missing id throws.
                val ayahStats = quranIdStat.id.ayahRange().map { ayahStatsMap[it.id]!! }


                // A date is set only when every ayah in the range has one, and it takes the
                // latest. One ayah that was never memorized leaves the whole surah's memorizedAt
                // null.
                quranIdStat.memorizedAt = if (ayahStats.all { it.memorizedAt != null }) ayahStats.maxOfOrNull { it.memorizedAt!! } else null
                quranIdStat.lastReadAt = if (ayahStats.all { it.lastReadAt != null }) ayahStats.maxOfOrNull { it.lastReadAt!! } else null
                quranIdStat.lastReviewedAt = if (ayahStats.all { it.lastReviewedAt != null }) ayahStats.maxOfOrNull { it.lastReviewedAt!! } else null

                // Counts use the least-read ayah. Read counts 3, 5 and 2 give the range 2, while
                // mistakes are summed across ayahs.
                quranIdStat.readCount = ayahStats.minOf { it.readCount }
                quranIdStat.reviewCount = ayahStats.minOf { it.reviewCount }
                quranIdStat.mistakeCount = ayahStats.sumOf { it.mistakeCount }
                quranIdStat.mistakeWordCount = ayahStats.sumOf { it.mistakeWordCount }
                // These are unweighted means of the per-ayah averages, so short and long ayahs
                // weigh the same.
                quranIdStat.ayahAccuracyAvg = ayahStats.map { it.ayahAccuracyAvg }.average()
                quranIdStat.mistakeCountAvg = ayahStats.map { it.mistakeCountAvg }.average()
                quranIdStat.wordAccuracyAvg = ayahStats.map { it.wordAccuracyAvg }.average()
                quranIdStat.mppAvg = ayahStats.map { it.mppAvg }.average()
                quranIdStat.reviewGapDaysAvg = ayahStats.map { it.reviewGapDaysAvg }.average()

                quranIdStat.updatedAt = nowMs()
                quranIdStat.maxSessionUpdatedAt = maxSessionUpdatedAt

            }

        }


        d { "🧮🟣⬅️ Inserting Quran ID stats to DB" }

        db.writeTx {

            for(quranIdMap in listOf(surahs, pages, rubs, hizbs, juzs, theQuran)) {
                for (quranIdStat in quranIdMap.values) {
                    quranIdStatsQueries.insertOrReplace(
                        quranIdStat.id.id,
                        quranIdStat.id.type,

                        quranIdStat.memorizedAt,
                        quranIdStat.lastReadAt,
                        quranIdStat.lastReviewedAt,

                        quranIdStat.readCount,
                        quranIdStat.reviewCount,
                        quranIdStat.mistakeCount,
                        quranIdStat.mistakeWordCount,
                        quranIdStat.ayahAccuracyAvg,
                        quranIdStat.mistakeCountAvg,
                        quranIdStat.wordAccuracyAvg,
                        quranIdStat.mppAvg,
                        quranIdStat.reviewGapDaysAvg,

                        maxSessionUpdatedAt,
                        quranIdStat.updatedAt
                    )

                }
            }


        }

        //last let's save this last bit as a new checkpoint
        if(sessionsData.isNotEmpty()){

            // Sessions arrive oldest first, so the last one is the newest-started, and the
            // checkpoint records it as the point the next run resumes after.
            val lastSession = sessionsData.last()
            // The count is cumulative across checkpoints. A previous 120 plus 15 new sessions
            // stores 135.
            val prevCount = checkpoint?.sessionsCount ?: 0

            db.writeTx {
                d { "🧮🟤💾 Creating new checkpoint (hash=${checkpointManualEntriesHash})" }

                // The checkpoint stores the current map together with the manual-entries hash, so
                // the next getAyahStats call with unchanged entries can start from it.
                db.ayahStatsCheckpointQueries.insertOrReplace(
                    randomUUID(),
                    ayahStatsMap,
                    lastSession.date,
                    maxSessionUpdatedAt,
                    lastSession.startedAt,
                    lastSession.id,
                    prevCount + sessionsData.size,
                    nowMs(),
                    checkpointManualEntriesHash
                )

                d { "🧮🟤🧹 Cleaning up old checkpoints" }

                db.ayahStatsCheckpointQueries.cleanupOldCheckpoints()

            }
        }








        // This is the same mutated map that was saved in the checkpoint, not a copy of it.
        return ayahStatsMap


    }

}
