package evlezo.legacy

import tallelor.primitives.Rating

/**
 * Pairs one rating with its deltaT, compared by value.
 */
data class FSRSReview(
    val rating: Rating,
    val deltaT: Double,
)
