/*
 * Sends every rating straight to Review with whole-day intervals and no learning steps. newState
 * and reviewState each work out all four outcomes in one pass. next_ds puts new difficulty and
 * stability on a copy of current, next_interval sets strictly increasing day intervals, next_state
 * sets Review with zero steps, and update_next stores all four items in next. learningState hands
 * off to reviewState, and both entry points return a cached item when there is one.
 */
package fsrs.impl

import fsrs.AbstractScheduler
import fsrs.Card
import fsrs.FSRSAlgorithm
import fsrs.FSRSState
import fsrs.RecordLogItem
import fsrs.Rating
import fsrs.State
import fsrs.TypeConvert
import fsrs.date_scheduler
import fsrs.strategies.StrategyMode
import fsrs.strategies.TStrategyHandler
import kotlinx.datetime.Instant

class LongTermScheduler(
    card: Card,
    now: Instant,
    algorithm: FSRSAlgorithm,
    strategies: Map<StrategyMode, TStrategyHandler>? = null,
) : AbstractScheduler(card, now, algorithm, strategies) {

    override fun newState(grade: Rating): RecordLogItem {
        if (next[grade] != null) {
            return next[grade]!!
        }

        // current is reset before next_ds copies it, so each new outcome starts with elapsed_days
        // 0 and is worked out with t 0 and no retrievability.
        current.scheduled_days = 0
        current.elapsed_days = 0

        val nextAgain = next_ds(0, Rating.Again)
        val nextHard = next_ds(0, Rating.Hard)
        val nextGood = next_ds(0, Rating.Good)
        val nextEasy = next_ds(0, Rating.Easy)

        next_interval(nextAgain, nextHard, nextGood, nextEasy, 0)
        next_state(nextAgain, nextHard, nextGood, nextEasy)

        update_next(nextAgain, nextHard, nextGood, nextEasy)
        return next[grade]!!
    }

    /**
     * t is the elapsed days and r an optional retrievability. The result is a copy of current with
     * the new difficulty and stability.
     */
    private fun next_ds(t: Int, g: Rating, r: Double? = null): Card {
        val state = algorithm.next_state(
            FSRSState(current.stability, current.difficulty),
            t, g.value, r
        )
        val nextCard = TypeConvert.card(current)
        nextCard.difficulty = state.difficulty
        nextCard.stability = state.stability
        return nextCard
    }

    override fun learningState(grade: Rating): RecordLogItem {
        return reviewState(grade)
    }

    override fun reviewState(grade: Rating): RecordLogItem {
        if (next[grade] != null) {
            return next[grade]!!
        }

        // All four outcomes share this retrievability. Unlike newState, only this path counts a
        // lapse on Again.
        val interval = elapsed_days
        val r = algorithm.forgetting_curve(interval, current.stability)

        val nextAgain = next_ds(interval, Rating.Again, r)
        val nextHard = next_ds(interval, Rating.Hard, r)
        val nextGood = next_ds(interval, Rating.Good, r)
        val nextEasy = next_ds(interval, Rating.Easy, r)

        next_interval(nextAgain, nextHard, nextGood, nextEasy, interval)
        next_state(nextAgain, nextHard, nextGood, nextEasy)

        // Again
        nextAgain.lapses += 1

        update_next(nextAgain, nextHard, nextGood, nextEasy)
        return next[grade]!!
    }

    private fun next_interval(nextAgain: Card, nextHard: Card, nextGood: Card, nextEasy: Card, interval: Int) {
        val againInterval = algorithm.next_interval(nextAgain.stability, interval)
        val hardInterval = algorithm.next_interval(nextHard.stability, interval)
        val goodInterval = algorithm.next_interval(nextGood.stability, interval)
        val easyInterval = algorithm.next_interval(nextEasy.stability, interval)

        // Constrain intervals
        val constrainedAgain = minOf(againInterval, hardInterval)
        val constrainedHard = maxOf(hardInterval, constrainedAgain + 1)
        val constrainedGood = maxOf(goodInterval, constrainedHard + 1)
        val constrainedEasy = maxOf(easyInterval, constrainedGood + 1)

        nextAgain.scheduled_days = constrainedAgain
        nextAgain.due = date_scheduler(review_time, constrainedAgain, true)

        nextHard.scheduled_days = constrainedHard
        nextHard.due = date_scheduler(review_time, constrainedHard, true)

        nextGood.scheduled_days = constrainedGood
        nextGood.due = date_scheduler(review_time, constrainedGood, true)

        nextEasy.scheduled_days = constrainedEasy
        nextEasy.due = date_scheduler(review_time, constrainedEasy, true)
    }

    /**
     * All four outcomes, Again included, become Review with learning_steps 0, so Again does not go
     * to Relearning here.
     */
    private fun next_state(nextAgain: Card, nextHard: Card, nextGood: Card, nextEasy: Card) {
        nextAgain.state = State.Review
        nextAgain.learning_steps = 0
        nextHard.state = State.Review
        nextHard.learning_steps = 0
        nextGood.state = State.Review
        nextGood.learning_steps = 0
        nextEasy.state = State.Review
        nextEasy.learning_steps = 0
    }

    /**
     * Replaces the cached items for all four grades, so after either pass next holds a full set.
     */
    private fun update_next(nextAgain: Card, nextHard: Card, nextGood: Card, nextEasy: Card) {
        val itemAgain = RecordLogItem(nextAgain, buildLog(Rating.Again))
        val itemHard = RecordLogItem(nextHard, buildLog(Rating.Hard))
        val itemGood = RecordLogItem(nextGood, buildLog(Rating.Good))
        val itemEasy = RecordLogItem(nextEasy, buildLog(Rating.Easy))

        next[Rating.Again] = itemAgain
        next[Rating.Hard] = itemHard
        next[Rating.Good] = itemGood
        next[Rating.Easy] = itemEasy
    }
}
