package fsrs.strategies

import fsrs.Card
import fsrs.FSRSAlgorithm
import fsrs.IScheduler
import kotlinx.datetime.Instant

/**
 * Scheduler Strategy Type
 * @param card the current card
 * @param now the current time
 * @param algorithm the FSRS algorithm
 * @param seedStrategy the seed strategy
 */
fun interface TSchedulerStrategy {
    /**
     * As a fun interface, a lambda taking these four arguments can serve as the strategy.
     */
    fun createScheduler(
            card: Card,
            now: Instant,
            algorithm: FSRSAlgorithm,
            seedStrategy: TSeedStrategy,
    ): IScheduler
}
