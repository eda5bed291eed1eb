/*
 * Checks an untyped strategy against the requested mode and wraps it in the matching
 * TStrategyHandler variant. A mismatch throws IllegalArgumentException.
 */
package fsrs.strategies

import fsrs.FSRSParameters
import fsrs.Rating
import fsrs.State

fun createStrategyHandler(mode: StrategyMode, strategy: Any): TStrategyHandler {
    return when (mode) {
        StrategyMode.SCHEDULER -> {
            require(strategy is TSchedulerStrategy) {
                "Strategy must be a TSchedulerStrategy for SCHEDULER mode"
            }

            TStrategyHandler.Scheduler(strategy)
        }
        StrategyMode.SEED -> {
            require(strategy is TSeedStrategy) { "Strategy must be a TSeedStrategy for SEED mode" }

            TStrategyHandler.Seed(strategy)
        }
        StrategyMode.LEARNING_STEPS -> {
            // Because of type erasure, only the arity can be checked here. A three-argument lambda
            // with other parameter types still passes, and it fails only when it is invoked.
            require(strategy is Function3<*, *, *, *>) {
                "Strategy must be a learning steps function for LEARNING_STEPS mode"
            }

            @Suppress("UNCHECKED_CAST")
            TStrategyHandler.LearningSteps(
                strategy as (FSRSParameters, State, Int) -> Map<Rating, LearningStepInfo>,
            )
        }
    }
}
