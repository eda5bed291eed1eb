/*
 * Sealed handlers pair a StrategyMode with its implementation: either a scheduler-building
 * strategy, or a resolver that maps learning-step config, card state and current step to a
 * schedule per rating.
 */
package evlezo.legacy.strategies

import tallelor.primitives.Rating
import tallelor.primitives.State
import evlezo.middlewares.learningsteps.LearningStepSchedule
import evlezo.middlewares.learningsteps.LearningStepsConfig

sealed class TStrategyHandler(val mode: StrategyMode) {
    class Scheduler(val strategy: TSchedulerStrategy) : TStrategyHandler(StrategyMode.SCHEDULER)

    class LearningSteps(
        val resolver: (
            config: LearningStepsConfig,
            state: State,
            step: Double,
        ) -> Map<Rating, LearningStepSchedule>,
    ) : TStrategyHandler(StrategyMode.LEARNING_STEPS)
}
