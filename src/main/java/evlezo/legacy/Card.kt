package evlezo.legacy

import kotlinx.datetime.Instant
import tallelor.primitives.State

/**
 * Represents a flashcard's current state and scheduling information.
 *
 * The Card class is the core data structure that tracks all information necessary to
 * schedule a card's next review.
 *
 * This includes both long-term memory stability predictions (due date, stability, difficulty)
 * and short-term learning progress (reps, lapses, learning steps).
 */
data class Card(
    var due: Instant,
    var stability: Double,
    var difficulty: Double,
    var scheduled_days: Int,
    var learning_steps: Int,
    var reps: Int,
    var lapses: Int,
    var state: State,
    var last_review: Instant? = null
)
