/*
 * Replays stored review history in one of two ways: through the model alone, giving memory states,
 * or through the scheduler, giving schedule results and the latest card. Both paths prepare the
 * reviews first by parsing ratings, dropping manual reviews, parsing review times and sorting the
 * list when asked. Model replay then turns the review times into gaps with chrono.difference, and
 * the first review gets a gap of 0.
 */
package evlezo.reschedule

import tallelor.model.ModelForwardInput
import tallelor.model.ModelReview
import tallelor.primitives.Rating
import tallelor.primitives.ratingSchema
import tallelor.scheduler.ForwardItem
import tallelor.scheduler.SchedulerCore
import tallelor.scheduler.SchedulerForwardInput
import tallelor.schema.MemoryState
import tallelor.schema.parse

import evlezo.FSRSValidationError

class Reschedule<C, S : MemoryState, Time>(
  val scheduler: SchedulerCore<C, S, Time>
) {
  /**
   * Replay saved review history in model space without rebuilding cards.
   */
  fun replay(input: ReplayInput<S, Time>, options: RescheduleOptions = RescheduleOptions()): ReplayResult<S> {
    val history = prepareReviews(input.history, options)
    val memoryStates = scheduler.model.forward(ModelForwardInput(toModelHistory(history), input.initialState))

    // last() needs forward to return a non-empty list; prepareReviews ensures there is at least
    // one review.
    return ReplayResult(memoryState = memoryStates.last(), memoryStates = memoryStates)
  }

  /**
   * Replay saved review history and expose the resulting schedule results and latest card.
   */
  fun reschedule(input: RescheduleInput<Time>, options: RescheduleOptions = RescheduleOptions()): RescheduleResult {
    val history = prepareReviews(input.history, options)
    val history2 = scheduler.forward(SchedulerForwardInput(
      history = history,
      initialCard = input.initialCard
    ))

    // The card reported is the one carried by the final scheduler result.
    return RescheduleResult(history = history2, card = history2.last().card)
  }

  private fun prepareReviews(history: List<RescheduleReview<Time>>, options: RescheduleOptions): List<ForwardItem<Time>> {
    val history = history
      .mapNotNull { review ->
        val rating = parse(ratingSchema, review.rating)
        // Manual reviews are skipped before their review time is parsed.
        if (rating == Rating.Manual) {
          null
        } else {
          ForwardItem<Time>(
            rating = rating,
            reviewTime = parse(scheduler.definition.chrono.schema.time, review.reviewTime)
          )
        }
      }

    // A history that holds only manual reviews is empty after filtering and is rejected here.
    if (history.isEmpty()) {
      throw FSRSValidationError("Reschedule requires at least one non-manual review")
    }

    // Sorting happens only when it is requested and the chrono defines compare; otherwise input
    // order is kept, and in replay an out-of-order pair gives a negative gap that toModelHistory
    // rejects.
    return options.sortHistory
      .let { sortHistory -> sortHistory && scheduler.chrono.compare != null }
      .let { enabled ->
        if (!enabled) return history

        // sortedWith is stable, so reviews with equal times keep their input order.
        history.sortedWith(Comparator { a, b -> scheduler.chrono.compare!!(a.reviewTime, b.reviewTime) })
      }
  }

  private fun toModelHistory(history: List<ForwardItem<Time>>): MutableList<ModelReview> {
    val output = mutableListOf<ModelReview>()
    // The first modeled review always enters the model with delta T 0.
    // This is not the actual interval between the first and second review.
    output.add(ModelReview(rating = history[0].rating, deltaT = 0.0))

    for (idx in 1 until history.size) {
      // Each gap is measured from the previous kept review; if difference returns days from its
      // first argument to its second, reviews on days 0, 3 and 10 give gaps 0, 3 and 7.
      val deltaT = scheduler.chrono.difference(history[idx - 1].reviewTime, history[idx].reviewTime)
      if (!deltaT.isFinite() || deltaT < 0.0) {
        throw FSRSValidationError("Review times must produce finite non-negative intervals")
      }
      output.add(ModelReview(rating = history[idx].rating, deltaT = deltaT))
    }

    return output
  }
}
