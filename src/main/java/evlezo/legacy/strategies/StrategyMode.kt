/*
 * Names the two strategy handler kinds, each with a string value.
 */
package evlezo.legacy.strategies

enum class StrategyMode(val value: String) {
    SCHEDULER("Scheduler"),
    LEARNING_STEPS("LearningSteps"),
}
