/*
 * Computes leaderboard stats for the Hijri month containing the current time and posts them to the
 * backend. calculateAndReportLeaderboardStats gets the current bucket from
 * getCurrentHijriBucketIndex and loads active sessions between that bucket's start and the next
 * bucket's start. It sums their durations and turns their ayah ranges into whole plus partial
 * Quran completions, then hands the resulting LeaderboardStats to postLeaderboardStats. Exceptions
 * are not thrown to the caller but become an unsuccessful LeaderboardStatsResult: code 400 for
 * local failures, the response status for HTTP errors and no code for network errors.
 */
package ai.zenvovo.shared.leaderboard

import ai.zenvovo.shared.getActiveSessionsWithinTimestampRange
import ai.zenvovo.shared.app.Loggable
import ai.zenvovo.shared.app.d
import ai.zenvovo.shared.data.Database
import ai.zenvovo.shared.wird.AYAH_COUNT
import ai.zenvovo.shared.wird.MushafConstants
import ai.zenvovo.shared.wird.expandAyahRangeToIdList
import ai.zenvovo.shared.wird.idToAyah
import ai.zenvovo.shared.wird.nowMs
import io.ktor.client.HttpClient
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.http.path
import kotlinx.coroutines.runBlocking

class LeaderboardStatsCalculator(
    private val db: Database,
    private val client: HttpClient
) : Loggable {
    
    fun calculateAndReportLeaderboardStats(): LeaderboardStatsResult {
        return try {
            val currentHijriBucketIndex = getCurrentHijriBucketIndex()
            // A bucket's end is the next entry's start time, so an index without a following entry
            // cannot form a range and is reported as an error.
            if (currentHijriBucketIndex == null || currentHijriBucketIndex + 1 > hijriMonthStartTimes.indices.last) {
                // This return leaves the method directly from inside the try.
                return LeaderboardStatsResult(
                    false,
                    LeaderBoardStatsSyncError(400, "No valid Hijri bucket found")
                )
            }
            
            val startTimestamp = hijriMonthStartTimes[currentHijriBucketIndex].startTimeMs
            val endTimestamp = hijriMonthStartTimes[currentHijriBucketIndex + 1].startTimeMs
            
            // Get sessions in the current bucket's time range
            val sessionsInBucket = db.getActiveSessionsWithinTimestampRange(startTimestamp, endTimestamp)
            
            // Calculate total engagement (sum of all session durations)
            val totalEngagement = sessionsInBucket.fold(0L) { sum, session -> sum + session.duration }
            
            // Count full Quran completions; the set restarts each time every ayah has been covered
            val completedAyahs = mutableSetOf<Int>()
            var numTimesCompletedQuran = 0
            
            for (session in sessionsInBucket) {
                val expandedIds = expandAyahRangeToIdList(
                    session.startSurahNumber,
                    session.startAyahNumber,
                    session.endSurahNumber,
                    session.endAyahNumber
                )
                
                // Duplicate ayahs within one pass do not grow the set, so a pass counts only once
                // every distinct ayah has been read. Ayahs read after a clear start the next pass.
                // For example, reading the whole Quran and then half of it again gives one full
                // completion, with the second half left in the set.
                for (ayahId in expandedIds) {
                    completedAyahs.add(ayahId)
                    // 6236 ayahs in the whole Quran
                    if (completedAyahs.size == AYAH_COUNT) {
                        numTimesCompletedQuran++
                        completedAyahs.clear()
                    }
                }
            }
            
            var fractionOfCurrentQuranComplete = 0.0
            // Whatever is left in the set is an unfinished pass. Its ayahs are weighted by their
            // page fraction rather than counted, so long and short ayahs contribute by the space
            // they take up.
            for (ayahId in completedAyahs) {
                val (surah, ayah) = idToAyah(ayahId)
                fractionOfCurrentQuranComplete += MushafConstants.getAyahMetadata(surah, ayah).fractionOfPage
            }
            
            // The set never reaches the full count here, so the partial term is below 1. If the
            // leftover page fractions add up to a quarter of the total, then 2 full passes give
            // 2.25.
            val numberOfQuranCompletions =
                numTimesCompletedQuran + (fractionOfCurrentQuranComplete / MushafConstants.getSumOfFractionsOfPages())
            
            val leaderboardStats = LeaderboardStats(
                hijriBucket = hijriMonthStartTimes[currentHijriBucketIndex].hijriMonthId,
                completions = numberOfQuranCompletions,
                engagement = totalEngagement
            )
            
            // Upload stats to backend (blocking call)
            runBlocking {
                postLeaderboardStats(leaderboardStats)
            }
        } catch (e: Exception) {
            LeaderboardStatsResult(
                false,
                LeaderBoardStatsSyncError(400, e.message ?: "Unknown error")
            )
        }
    }
    
    private fun getCurrentHijriBucketIndex(): Int? {
        val now = nowMs()
        val firstTimestamp = hijriMonthStartTimes.first().startTimeMs
        // The scan below stops at the first entry whose successor starts after now, so it relies
        // on start times being in ascending order.
        if (now <= hijriMonthStartTimes.last().startTimeMs && firstTimestamp <= now) {
            var i = 0
            while (true) {
                if (now < hijriMonthStartTimes[i + 1].startTimeMs) {
                    return i
                }
                i++
            }
        }
        return null
    }
    
    private suspend fun postLeaderboardStats(stats: LeaderboardStats): LeaderboardStatsResult {
        return try {
            d { "📊⬆️ Uploading leaderboard stats: $stats" }
            val response: HttpResponse = client.post {
                url {
                    // Only the path is set here, so the rest of the URL comes from how the client
                    // is configured.
                    path("/v1/leaderboards/report_stats/")
                }
                contentType(ContentType.Application.Json)
                setBody(stats)
            }
            d { "📊⬆️ Uploading leaderboard stats request complete" }
            
            if (response.status.isSuccess()) {
                LeaderboardStatsResult(true, null)
            } else {
                // The response body is read into the message so the backend's error text stays
                // with the status code.
                val errorMessage = "API error: ${response.status.value} - ${response.bodyAsText()}"
                d { "📊‼️ Error uploading leaderboard stats: $errorMessage" }
                LeaderboardStatsResult(
                    false,
                    LeaderBoardStatsSyncError(
                        response.status.value,
                        errorMessage
                    )
                )
            }
        } catch (e: Exception) {
            d(e) { "📊‼️ Error uploading leaderboard stats" }
            // There is no HTTP status for this case, so the code is null. This separates transport
            // failures from API errors.
            LeaderboardStatsResult(
                false,
                LeaderBoardStatsSyncError(null, "Network error: ${e.message}")
            )
        }
    }
}
