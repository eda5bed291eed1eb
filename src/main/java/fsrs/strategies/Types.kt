package fsrs.strategies

fun createStrategyHandler(mode: StrategyMode, strategy: Any): TStrategyHandler {
    return when (mode) {
        StrategyMode.SCHEDULER -> {
            // strategy is typed Any, so its kind is checked at runtime; a mismatch throws
            // IllegalArgumentException.
            require(strategy is TSchedulerStrategy) {
                "Strategy must be a TSchedulerStrategy for SCHEDULER mode"
            }

            TStrategyHandler.Scheduler(strategy)
        }
        StrategyMode.SEED -> {
            require(strategy is TSeedStrategy) { "Strategy must be a TSeedStrategy for SEED mode" }

            TStrategyHandler.Seed(strategy)
        }
    }
}
