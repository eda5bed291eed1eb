/*
 * Holds each surah's revision state keyed by surah number, with the calculation time, and filters
 * those states by bucket or overdue status.
 */
package ai.zenvovo.shared.revision

import ai.zenvovo.shared.wird.nowMs
import kotlinx.serialization.Serializable

@Serializable
data class RevisionResults(
    val surahStates: Map<Int, SurahRevisionState> = emptyMap(),
    val lastCalculatedAt: Long = nowMs(),
) {
    fun getSurahsInBucket(bucketType: RevisionBucketType): List<Int> {
        // Returns surah numbers in the map's iteration order; an empty map gives an empty list.
        return surahStates.filter { it.value.bucketType == bucketType }.keys.toList()
    }

    fun getOverdueSurahs(): List<Int> {
        return surahStates.filter { it.value.isOverdue() }.keys.toList()
    }
}
