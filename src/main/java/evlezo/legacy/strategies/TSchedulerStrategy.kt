/*
 * Contract for building an IScheduler for one card at a given instant from an FSRS-6 model,
 * parameters and the registered strategy handlers.
 */
package evlezo.legacy.strategies

import kotlinx.datetime.Instant
import tallelor.model.ModelCore
import evlezo.kit.FSRSState
import evlezo.legacy.Card
import evlezo.legacy.FSRSParameters
import evlezo.legacy.IScheduler
import evlezo.models.fsrs6.FSRS6Config

interface TSchedulerStrategy {
    fun create(
        card: Card,
        now: Instant,
        model: ModelCore<FSRS6Config, FSRSState>,
        parameters: FSRSParameters,
        strategies: Map<StrategyMode, TStrategyHandler>,
    ): IScheduler
}
