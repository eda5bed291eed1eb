/*
 * Bundles six SrsComparisonSection values, from latestCard to backlogItems, with a comparedAt
 * Long, all serializable through kotlinx.serialization.
 */
package ai.zenvovo.shared.srs

import kotlinx.serialization.Serializable

@Serializable
data class SrsComparisonReport(
    val comparedAt: Long,
    val latestCard: SrsComparisonSection,
    val reviewLog: SrsComparisonSection,
    val groups: SrsComparisonSection,
    val dueToday: SrsComparisonSection,
    val upcomingDays: SrsComparisonSection,
    val backlogItems: SrsComparisonSection,
)
