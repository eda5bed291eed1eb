/*
 * Wraps each kind of pluggable strategy in a sealed variant whose mode is fixed to the matching
 * StrategyMode. Callers can then branch exhaustively on the variant type or read its mode.
 */
package fsrs.strategies

import fsrs.FSRSParameters
import fsrs.Rating
import fsrs.State

/**
 * Strategy handler
 */
sealed interface TStrategyHandler {
    /**
     * Each variant sets this to a constant, so it never disagrees with the variant type.
     */
    val mode: StrategyMode

    /**
     * Scheduler strategy
     */
    data class Scheduler(val strategy: TSchedulerStrategy) : TStrategyHandler {
        override val mode: StrategyMode = StrategyMode.SCHEDULER
    }

    /**
     * Seed strategy
     */
    data class Seed(val strategy: TSeedStrategy) : TStrategyHandler {
        override val mode: StrategyMode = StrategyMode.SEED
    }

    /**
     * Learning steps strategy
     */
    data class LearningSteps(
        val strategy: (FSRSParameters, State, Int) -> Map<Rating, LearningStepInfo>,
    ) : TStrategyHandler {
        override val mode: StrategyMode = StrategyMode.LEARNING_STEPS
    }
}
