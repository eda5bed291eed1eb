/*
 * The read-only card that the legacy FSRS scheduler takes in and returns after a review.
 */
package fsrslegacy

import kotlinx.datetime.Instant

interface Card {
    val due: Instant
    val stability: Double
    val difficulty: Double
    val elapsed_days: Double
    val scheduled_days: Double
    val reps: Int
    val lapses: Int
    val state: State
    val last_review: Instant?
}
