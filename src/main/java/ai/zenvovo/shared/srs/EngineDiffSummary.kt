package ai.zenvovo.shared.srs

import kotlinx.serialization.Serializable

/**
 * Portable legacy-vs-FSRS-6 comparison summary.
 */
@Serializable
data class EngineDiffSummary(
    val pagesWithHistory: Int,
    val changedPages: Int,
    val byCause: Map<String, Int>,
    val groupChanges: Map<String, Int>,
    val dueEarlier: Int,
    val dueLater: Int,
    val dueTodayLegacy: Int,
    val dueTodayFsrs6: Int,
    val dueNext7Legacy: Int,
    val dueNext7Fsrs6: Int,
    val backlogLegacy: Int,
    val backlogFsrs6: Int,
    val avgRecallLegacy: Double?,
    val avgRecallFsrs6: Double?,
)
