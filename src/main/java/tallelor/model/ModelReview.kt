/*
 * One replayed review, holding its rating and its deltaT gap.
 */
package tallelor.model

import tallelor.primitives.Rating

data class ModelReview(
    val rating: Rating,
    val deltaT: Double,
)
