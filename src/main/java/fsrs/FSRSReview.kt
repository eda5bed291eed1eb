/*
 * Holds one review as a rating paired with an integer delta_t.
 */
package fsrs

data class FSRSReview(
    val rating: Rating,
    val delta_t: Int
)
