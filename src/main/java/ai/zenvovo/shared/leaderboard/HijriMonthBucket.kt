/*
 * Holds a Hijri month identifier string and a Long start time, and can be serialized with
 * kotlinx.serialization.
 */
package ai.zenvovo.shared.leaderboard

import kotlinx.serialization.Serializable

@Serializable
data class HijriMonthBucket(
    val hijriMonthId: String,
    val startTimeMs: Long
)
