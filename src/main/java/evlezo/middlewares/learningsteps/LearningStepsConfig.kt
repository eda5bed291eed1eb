/*
 * Exposes the learning and relearning step strings that calculateLearningSteps reads.
 */
package evlezo.middlewares.learningsteps

interface LearningStepsConfig {
    val learningSteps: List<String>
    val relearningSteps: List<String>
}
