package ai.zenvovo.shared.srs

import kotlinx.serialization.Serializable

/**
 * Per-grade mistake-count thresholds for the Easy, Good and Hard ratings.
 * `again` has no threshold.
 */
@Serializable
data class GradeRubric(
    /** Threshold for Easy ratings. */
    val easy: Double?,
    /** Threshold for Good ratings. */
    val good: Double?,
    /** Threshold for Hard ratings. */
    val hard: Double?,
)
