/*
 * Mutable record of one review: its rating and time, plus the state, due, memory values, scheduled
 * days and learning steps taken from the card.
 */
package evlezo.legacy

import kotlinx.datetime.Instant
import tallelor.primitives.Rating
import tallelor.primitives.State

data class ReviewLog(
  var rating: Rating,
  var state: State,
  var due: Instant,
  var stability: Double,
  var difficulty: Double,
  var scheduled_days: Int,
  var learning_steps: Int,
  var review: Instant,
)
