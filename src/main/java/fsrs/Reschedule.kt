/*
 * Rebuilds a card's scheduling by folding a list of past reviews over a fresh card. Ordinary
 * ratings go through the FSRS scheduler. Manual entries go through handleManualRating, which sets
 * the target state and due date directly. Each step's output card is the input of the next, so
 * review order changes the result. calculateManualRecord turns one rescheduled result into a
 * manual entry against the current card.
 */
package fsrs

import kotlinx.datetime.Instant

/**
 * Reschedule class for replaying review history
 */
class Reschedule(private val fsrs: FSRS) {

	/**
	 * Replays a single review through fsrs.next
	 */
	fun replay(card: Card, reviewed: Instant, rating: Rating): RecordLogItem {
		// Returns the scheduler's updated card together with its review log for the given rating.
		return fsrs.next(card, reviewed, rating)
	}

	/**
	 * Handle manual rating
	 */
	@Throws(FSRSValidationError::class)
	fun handleManualRating(
		card: Card,
		state: State?,
		reviewed: Instant,
		elapsed_days: Int,
		stability: Double? = null,
		difficulty: Double? = null,
		due: Instant? = null
	): RecordLogItem {
		val now = reviewed
		if (state == null) {
			throw FSRSValidationError("reschedule: state is required for manual rating")
		}
		val log: ReviewLog
		val nextCard: Card
		
		// Targeting New resets to a blank card created at the review time with only last_review
		// set, while the log still records the prior card's values; the log's due falls back to
		// the review time when due is null.
		if (state == State.New) {
			log = ReviewLog(
				rating = Rating.Manual,
				state = state,
				due = due ?: now,
				stability = card.stability,
				difficulty = card.difficulty,
				elapsed_days = elapsed_days,
				last_elapsed_days = card.elapsed_days,
				scheduled_days = card.scheduled_days,
				learning_steps = card.learning_steps,
				review = reviewed,
			)
			
			nextCard = createEmptyCard(reviewed)
			nextCard.last_review = reviewed
		} else {
			// Any state other than New needs a due date, since scheduled_days is derived from it.
			if (due == null) {
				throw FSRSValidationError("reschedule: due is required for manual rating")
			}
			
			val due_date = due
			
			val scheduled_days = date_diff(due_date, now, "days")
			
			log = ReviewLog(
				rating = Rating.Manual,
				state = card.state,
				due = card.last_review ?: card.due,
				stability = card.stability,
				difficulty = card.difficulty,
				elapsed_days = elapsed_days,
				last_elapsed_days = card.elapsed_days,
				scheduled_days = card.scheduled_days,
				learning_steps = card.learning_steps,
				review = reviewed,
			)
			
			// A stability or difficulty that is null, zero or NaN keeps the card's current value;
			// reps still increments.
			nextCard = card.copy(
				due = due_date,
				stability = stability?.takeIf { it != 0.0 && !it.isNaN() } ?: card.stability,
				difficulty = difficulty?.takeIf { it != 0.0 && !it.isNaN() } ?: card.difficulty,
				elapsed_days = elapsed_days,
				scheduled_days = scheduled_days,
				reps = card.reps + 1,
				state = state, // Directly set to target state
				last_review = reviewed,
			)
		}
		
		return RecordLogItem(nextCard, log)
	}

	/**
	 * Recalculate review log
	 */
	@Throws(FSRSValidationError::class)
	fun reschedule(current_card: Card, reviews: List<FSRSHistory>): List<RecordLogItem> {
		val reschedule_item = mutableListOf<RecordLogItem>()
		// Replay starts from an empty card at current_card's due rather than from current_card, so
		// only the history decides the outcome.
		var card: Card = createEmptyCard(current_card.due)
		
		for (review in reviews) {
			val item_log: RecordLogItem
			if (review.rating == Rating.Manual) {
				// A New card, or one with no last_review, counts zero elapsed days.
				val elapsed_days = if (card.state == State.New || card.last_review == null) {
					0
				} else {
					date_diff(review.review, card.last_review!!, "days")
				}
				item_log = handleManualRating(
					card = card,
					state = review.state,
					reviewed = review.review,
					elapsed_days = elapsed_days,
					stability = review.stability,
					difficulty = review.difficulty,
					due = review.due,
				)
			} else {
				item_log = replay(card, review.review, review.rating)
			}
			reschedule_item.add(item_log)
			// Chaining each result's card into the next iteration carries state through the
			// history.
			card = item_log.card
		}
		
		return reschedule_item
	}

	/**
	 * Calculate manual rating record
	 */
	@Throws(FSRSValidationError::class)
	fun calculateManualRecord(
		current_card: Card,
		now: Instant,
		record_log_item: RecordLogItem? = null,
		update_memory: Boolean = false
	): RecordLogItem? {
		if (record_log_item == null) return null
		val card = record_log_item.card
		val log = record_log_item.log
		val current_s_card = TypeConvert.card(current_card)
		// Due dates equal to the millisecond mean nothing to reschedule, so no record is produced.
		if (current_s_card.due.toEpochMilliseconds() == card.due.toEpochMilliseconds()) return null

		// The log built in handleManualRating copies this card's scheduled_days, so it records
		// this gap between due dates.
		current_s_card.scheduled_days = date_diff(card.due, current_s_card.due, "days")
		// Without update_memory the memory values pass as null, keeping the current card's
		// stability and difficulty.
		return handleManualRating(
			card = current_s_card,
			state = card.state,
			reviewed = TypeConvert.time(now),
			elapsed_days = log.elapsed_days,
			stability = if (update_memory) card.stability else null,
			difficulty = if (update_memory) card.difficulty else null,
			due = card.due
		)
	}
}
