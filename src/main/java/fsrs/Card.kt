package fsrs

import kotlinx.datetime.Instant

/**
 * A card's memory and scheduling state. The fields are var: the schedulers change their own copy
 * (see TypeConvert.card).
 */
data class Card(
    var due: Instant,
    var stability: Double,
    var difficulty: Double,
    var elapsed_days: Int,
    var scheduled_days: Int,
    var learning_steps: Int,
    var reps: Int,
    var lapses: Int,
    var state: State,
    var last_review: Instant? = null,
)
