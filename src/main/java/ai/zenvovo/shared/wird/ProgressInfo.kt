/*
 * Serializable, mutable pair of fractional page counts: pages completed and pages due.
 */
package ai.zenvovo.shared.wird

import kotlinx.serialization.Serializable

@Serializable
data class ProgressInfo(
    var pagesCompleted: Double,
    var pagesDue: Double,
)
