package fsrs

import evlezo.jsToFixed
import evlezo.middlewares.learningsteps.defaultLearningSteps
import evlezo.middlewares.learningsteps.defaultRelearningSteps
import evlezo.models.fsrs6.FSRS6_DEFAULT_WEIGHTS
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlin.math.ln

/**
 * The 21 FSRS-6 weights; the last, at index 20, is the decay.
 */
val default_w: List<Double> = FSRS6_DEFAULT_WEIGHTS

val default_learning_steps: List<String> = defaultLearningSteps
val default_relearning_steps: List<String> = defaultRelearningSteps

private var fsrsLogger: ((String) -> Unit)? = null

/**
 * Receives the library's messages (one line each); none are logged until a logger is set.
 */
fun setFsrsLogger(logger: (String) -> Unit) {
    fsrsLogger = logger
}

internal fun fsrsLog(message: () -> String) {
    fsrsLogger?.invoke(message())
}

/**
 * A New card due at now (the current time when null), with no memory state.
 */
fun createEmptyCard(now: Instant? = null): Card =
    Card(
        due = now ?: Clock.System.now(),
        stability = 0.0,
        difficulty = 0.0,
        elapsed_days = 0,
        scheduled_days = 0,
        learning_steps = 0,
        reps = 0,
        lapses = 0,
        state = State.New,
        last_review = null,
    )

/**
 * Brings FSRS-5 (19) and FSRS-4.5 (17) weight lists to the 21 weights of FSRS-6.
 */
@Throws(FSRSValidationError::class)
fun migrateParameters(parameters: List<Double>): List<Double> {
    if (parameters.isEmpty()) return default_w.toList()
    return when (parameters.size) {
        17 -> {
            val fsrs5 = parameters.toMutableList()
            fsrs5[4] = jsToFixed(parameters[4] + 2 * parameters[5], 8).toDouble()
            fsrs5[5] = jsToFixed(ln(3 * parameters[5] + 1) / 3, 8).toDouble()
            fsrs5[6] = jsToFixed(parameters[6] + 0.5, 8).toDouble()
            fsrs5 + listOf(0.0, 0.0, 0.0, 0.5)
        }
        19 -> parameters + listOf(0.0, 0.5)
        21 -> parameters.toList()
        else -> throw FSRSValidationError("Invalid parameters length \"${parameters.size}\", expected 17, 19 or 21.")
    }
}
