/*
 * Rebuilds and edits a card's scheduling history on top of an FSRS instance. reschedule walks
 * FSRSHistory entries in list order, sending rated reviews to FSRS.next through replay and manual
 * ones to handleManualRating, and feeds each resulting card into the next step.
 * calculateManualRecord turns a wanted change of due date into a single manual entry, also through
 * handleManualRating.
 */
package evlezo.legacy

import kotlinx.datetime.Instant
import tallelor.primitives.Rating
import tallelor.primitives.State
import evlezo.FSRSValidationError

class Reschedule(private val fsrs: FSRS) {
  fun replay(card: Card, reviewed: Instant, rating: Rating): RecordLogItem {
    return fsrs.next(card, reviewed, rating)
  }

  fun handleManualRating(
    card: Card,
    state: State?,
    reviewed: Instant,
    stability: Double? = null,
    difficulty: Double? = null,
    due: Instant? = null,
  ): RecordLogItem {
    if (state == null) {
      throw FSRSValidationError("reschedule: state is required for manual rating")
    }

    // A New state resets the card: the result is a fresh empty card at reviewed, and the stability
    // and difficulty arguments are ignored.
    if (state == State.New) {
      val review_log = ReviewLog(
        Rating.Manual,
        state,
        due ?: reviewed,
        card.stability,
        card.difficulty,
        card.scheduled_days,
        card.learning_steps,
        reviewed,
      )

      val card_ = createEmptyCard(reviewed)
      card_.last_review = reviewed
      return RecordLogItem(card_, review_log)
    }

    if (due == null) {
      throw FSRSValidationError("reschedule: due is required for manual rating")
    }

    val scheduled_days = date_diff(due, reviewed, "days")

    // The log keeps the card's prior state and memory values, using last_review as its due, or
    // card.due when last_review is null.
    val review_log = ReviewLog(
      Rating.Manual,
      card.state,
      card.last_review ?: card.due,
      card.stability,
      card.difficulty,
      card.scheduled_days,
      card.learning_steps,
      reviewed,
    )

    // Fields not named here carry over unchanged, and reps grows by one.
    val card_ = card.copy(
      due = due,
      stability = jsOrElse(stability, card.stability),
      difficulty = jsOrElse(difficulty, card.difficulty),
      scheduled_days = scheduled_days,
      reps = card.reps + 1,
      state = state,
      last_review = reviewed,
    )

    return RecordLogItem(card_, review_log)
  }

  // JS-style fallback: null, 0 and NaN all yield the fallback value
  private fun jsOrElse(value: Double?, fallback: Double): Double {
    // Because of this, 0.0 can never be set as a manual stability or difficulty.
    if (value != null && value != 0.0 && !value.isNaN()) {
      return value
    }
    return fallback
  }

  fun reschedule(current_card: Card, reviews: List<FSRSHistory>): List<RecordLogItem> {
    val record_log: MutableList<RecordLogItem> = mutableListOf()

    // Only current_card's due is used. History replays from an empty card, so an empty list
    // returns an empty result.
    var card = createEmptyCard(current_card.due)

    for (review in reviews) {
      var recordLogItem: RecordLogItem?

      if (review.rating == Rating.Manual) {
        recordLogItem = handleManualRating(
          card,
          review.state,
          review.review,
          review.stability,
          review.difficulty,
          review.due,
        )
      } else {
        recordLogItem = replay(card, review.review, review.rating)
      }

      record_log += recordLogItem
      card = recordLogItem.card
    }

    return record_log
  }

  fun calculateManualRecord(
    current_card: Card,
    now: Instant,
    record_log_item: RecordLogItem? = null,
    update_memory: Boolean = false,
  ): RecordLogItem? {
    if (record_log_item == null) {
      return null
    }

    var card = record_log_item.card
    val review_card = TypeConvert.card(current_card)

    // A due equal to the millisecond means there is nothing to record, so the result is null.
    if (
      review_card.due.toEpochMilliseconds() ==
        card.due.toEpochMilliseconds()
    ) {
      return null
    }

    // This value ends up in the review log's scheduled_days, while the returned card gets its own
    // value from due and now.
    review_card.scheduled_days = date_diff(card.due, review_card.due, "days")

    return handleManualRating(
      review_card,
      card.state,
      TypeConvert.time(now),
      if (update_memory) card.stability else null,
      if (update_memory) card.difficulty else null,
      card.due,
    )
  }
}
