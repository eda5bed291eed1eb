package fsrs.strategies

/**
 * Represents the mode of strategy handler
 *
 */
enum class StrategyMode(val value: String) {
    /**
     * createStrategyHandler dispatches on the enum constant, not on this string value.
     */
    SCHEDULER("Scheduler"),
    SEED("Seed"),
    LEARNING_STEPS("LearningSteps");
}
