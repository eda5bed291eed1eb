package evlezo.legacy

import tallelor.model.ModelCore
import evlezo.kit.FSRSState
import evlezo.legacy.strategies.TSchedulerStrategy
import evlezo.models.fsrs6.FSRS6Config

/**
 * Internal shared context grouping the user [parameters], the resolved [model]
 * and the active [scheduler] strategy.
 */
internal class Engine(
    val parameters: FSRSParameters,
    val model: ModelCore<FSRS6Config, FSRSState>,
    val scheduler: TSchedulerStrategy,
)
