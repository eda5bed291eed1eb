package ai.zenvovo.shared.srs

import kotlinx.serialization.Serializable

/** One page's diff row. */
@Serializable
data class EnginePageDiff(
    val pageId: Int,
    val divergence: EngineDivergence,
    val causes: List<String>,
    val legacyGroup: String,
    val fsrs6Group: String,
    val dueDeltaDays: Double,
    val legacyNextDays: Double?,
    val fsrs6NextDays: Double?,
    val legacyRecall: Double?,
    val fsrs6Recall: Double?,
    val reviews: List<EngineReviewPair>,
)
