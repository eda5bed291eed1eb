/*
 * Gives the next card for each rating, using short learning steps for new and learning cards and
 * FSRS day intervals for review cards. newState and learningState handle one grade at a time:
 * next_ds puts new difficulty and stability on a copy of current, then applyLearningSteps picks
 * the state and due time from the learning-steps strategy. reviewState builds all four outcomes
 * from one retrievability value and stores them together. Each of these methods first returns any
 * item already in next, so each grade is worked out once per scheduler.
 */
package fsrs.impl

import fsrs.AbstractScheduler
import fsrs.Card
import fsrs.FSRSAlgorithm
import fsrs.FSRSParameters
import fsrs.FSRSState
import fsrs.RecordLogItem
import fsrs.Rating
import fsrs.State
import fsrs.TypeConvert
import fsrs.date_scheduler
import fsrs.strategies.LearningStepInfo
import fsrs.strategies.StrategyMode
import fsrs.strategies.TStrategyHandler
import fsrs.strategies.basicLearningStepsStrategy
import kotlinx.datetime.Instant

class BasicScheduler(
    card: Card,
    now: Instant,
    algorithm: FSRSAlgorithm,
    strategies: Map<StrategyMode, TStrategyHandler>? = null,
) : AbstractScheduler(card, now, algorithm, strategies) {

    private data class LearningInfo(
        val scheduled_minutes: Int,
        val next_steps: Int,
    )

    private val learningStepsStrategy: (FSRSParameters, State, Int) -> Map<Rating, LearningStepInfo>

    init {
        /**
         * A handler stored under LEARNING_STEPS must be a TStrategyHandler.LearningSteps, or the
         * cast throws. When no handler is stored, basicLearningStepsStrategy is used.
         */
        val strategyHandler = this.strategies?.get(StrategyMode.LEARNING_STEPS)
        learningStepsStrategy = if (strategyHandler != null) {
            (strategyHandler as TStrategyHandler.LearningSteps).strategy
        } else {
            basicLearningStepsStrategy
        }
    }

    /**
     * A grade missing from the strategy result gives 0 minutes and 0 steps, and negative values
     * are raised to 0, so both end up in the 0-minute branch of applyLearningSteps.
     */
    private fun getLearningInfo(card: Card, grade: Rating): LearningInfo {
        val parameters = algorithm.parameters
        val result = learningStepsStrategy(parameters, card.state, card.learning_steps)
        return LearningInfo(
            scheduled_minutes = maxOf(0, result[grade]?.scheduled_minutes ?: 0),
            next_steps = maxOf(0, result[grade]?.next_step ?: 0),
        )
    }

    private fun applyLearningSteps(nextCard: Card, grade: Rating, toState: State) {
        // The step info comes from current, the card before this review, not from nextCard.
        val info = getLearningInfo(current, grade)
        val scheduledMinutes = info.scheduled_minutes
        val nextSteps = info.next_steps

        // There are three cases, with 1440 minutes in a day. From 1 to 1439 minutes the card stays
        // in toState and is due that many minutes later. At 1440 or more it moves to Review with
        // whole days, so 2000 minutes gives scheduled_days 1 while due is still 2000 minutes out.
        // At 0 it moves to Review on the FSRS interval from its new stability.
        if (scheduledMinutes > 0 && scheduledMinutes < 24 * 60) {
            // learning status
            nextCard.learning_steps = nextSteps
            nextCard.scheduled_days = 0
            nextCard.state = toState
            nextCard.due = date_scheduler(review_time, scheduledMinutes, false)
        } else {
            // review status
            nextCard.state = State.Review
            if (scheduledMinutes >= 24 * 60) {
                nextCard.learning_steps = nextSteps
                nextCard.due = date_scheduler(review_time, scheduledMinutes, false)
                nextCard.scheduled_days = scheduledMinutes / (24 * 60)
            } else {
                nextCard.learning_steps = 0
                val interval = algorithm.next_interval(nextCard.stability, elapsed_days)
                nextCard.scheduled_days = interval
                // Day intervals go to date_scheduler with true, while the minute counts above go
                // with false.
                nextCard.due = date_scheduler(review_time, interval, true)
            }
        }
    }

    override fun newState(grade: Rating): RecordLogItem {
        if (next[grade] != null) {
            return next[grade]!!
        }

        val nextCard = next_ds(elapsed_days, grade)

        applyLearningSteps(nextCard, grade, State.Learning)

        val item = RecordLogItem(nextCard, buildLog(grade))
        next[grade] = item
        return item
    }

    override fun learningState(grade: Rating): RecordLogItem {
        if (next[grade] != null) {
            return next[grade]!!
        }

        val nextCard = next_ds(elapsed_days, grade)

        // Passing last.state sets the step target to the state of last, where newState always uses
        // Learning.
        applyLearningSteps(nextCard, grade, last.state)

        val item = RecordLogItem(nextCard, buildLog(grade))
        next[grade] = item
        return item
    }

    override fun reviewState(grade: Rating): RecordLogItem {
        if (next[grade] != null) {
            return next[grade]!!
        }

        // All four outcomes share the elapsed days and the retrievability r from the forgetting
        // curve, and they are cached together. The grade asked for is then read back from next.
        val interval = elapsed_days
        val r = algorithm.forgetting_curve(interval, current.stability)

        val nextAgain = next_ds(interval, Rating.Again, r)
        val nextHard = next_ds(interval, Rating.Hard, r)
        val nextGood = next_ds(interval, Rating.Good, r)
        val nextEasy = next_ds(interval, Rating.Easy, r)

        next_interval(nextHard, nextGood, nextEasy, interval)
        next_state(nextHard, nextGood, nextEasy)

        // Only Again goes through the learning steps, into Relearning, and counts a lapse. Hard,
        // Good and Easy always become Review.
        applyLearningSteps(nextAgain, Rating.Again, State.Relearning)
        nextAgain.lapses += 1

        val itemAgain = RecordLogItem(nextAgain, buildLog(Rating.Again))
        val itemHard = RecordLogItem(nextHard, buildLog(Rating.Hard))
        val itemGood = RecordLogItem(nextGood, buildLog(Rating.Good))
        val itemEasy = RecordLogItem(nextEasy, buildLog(Rating.Easy))

        next[Rating.Again] = itemAgain
        next[Rating.Hard] = itemHard
        next[Rating.Good] = itemGood
        next[Rating.Easy] = itemEasy

        return next[grade]!!
    }

    /**
     * t is the elapsed days and r an optional retrievability. The copy of current keeps every
     * other field, which callers then overwrite.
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

    /**
     * Keeps hard ≤ good < easy. Hard is capped at good, and good and easy each exceed the one
     * before by at least a day. For example, hard 5, good 4 and easy 3 give 4, 5 and 6.
     */
    private fun next_interval(nextHard: Card, nextGood: Card, nextEasy: Card, interval: Int) {
        val hardInterval = algorithm.next_interval(nextHard.stability, interval)
        val goodInterval = algorithm.next_interval(nextGood.stability, interval)

        // Constrain with hard & good intervals
        val constrainedHard = minOf(hardInterval, goodInterval)
        val constrainedGood = maxOf(goodInterval, constrainedHard + 1)
        val easyInterval = maxOf(algorithm.next_interval(nextEasy.stability, interval), constrainedGood + 1)

        nextHard.scheduled_days = constrainedHard
        nextHard.due = date_scheduler(review_time, constrainedHard, true)

        nextGood.scheduled_days = constrainedGood
        nextGood.due = date_scheduler(review_time, constrainedGood, true)

        nextEasy.scheduled_days = easyInterval
        nextEasy.due = date_scheduler(review_time, easyInterval, true)
    }

    private fun next_state(nextHard: Card, nextGood: Card, nextEasy: Card) {
        nextHard.state = State.Review
        nextHard.learning_steps = 0

        nextGood.state = State.Review
        nextGood.learning_steps = 0

        nextEasy.state = State.Review
        nextEasy.learning_steps = 0
    }
}
