/*
 * Prepares legacy parameter sets and blank cards. generatorParameters fills each unset option with
 * a default and sends the weights through the FSRS6 migration, while checkParameters separately
 * rejects bad weight lists and createEmptyCard makes a New card with zeroed counters.
 */
package evlezo.legacy

import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import tallelor.primitives.State
import evlezo.FSRSValidationError
import evlezo.jsNumberToString
import evlezo.models.fsrs6.migrateFSRS6Parameters

fun checkParameters(parameters: List<Double>): List<Double> {
    // Any NaN or infinity fails first, before the length is checked.
    val nonFinite = parameters.any { !it.isFinite() }
    if (nonFinite) {
        throw FSRSValidationError("Non-finite or NaN value in parameters ${parameters.joinToString(",") { jsNumberToString(it) }}")
    }

    // A list of 20 weights, for example, throws here.
    val acceptedLengths = listOf(17, 19, 21)
    if (parameters.size !in acceptedLengths) {
        throw FSRSValidationError("Invalid parameter length: ${parameters.size}. Must be 17, 19 or 21 for FSRSv4, 5 and 6 respectively.")
    }

    return parameters
}

fun generatorParameters(
    request_retention: Double? = null,
    maximum_interval: Int? = null,
    w: List<Double>? = null,
    enable_fuzz: Boolean? = null,
    enable_short_term: Boolean? = null,
    learning_steps: List<String>? = null,
    relearning_steps: List<String>? = null,
): FSRSParameters {
    // Zero also counts as unset here, so maximum_interval = 0 yields 36500 and request_retention =
    // 0.0 yields 0.9.
    return FSRSParameters(
        request_retention = jsOrDefault(request_retention, default_request_retention),
        maximum_interval = jsOrDefault(maximum_interval, default_maximum_interval),
        w = migrateFSRS6Parameters(w?.toList()),
        enable_fuzz = enable_fuzz ?: false,
        enable_short_term = enable_short_term ?: true,
        learning_steps = learning_steps ?: default_learning_steps,
        relearning_steps = relearning_steps ?: default_relearning_steps
    )
}

/**
 * Rebuilding through the first overload applies the same fallbacks and weight migration to an
 * existing set.
 */
fun generatorParameters(props: FSRSParameters): FSRSParameters {
    return generatorParameters(
        props.request_retention,
        props.maximum_interval,
        props.w,
        props.enable_fuzz,
        props.enable_short_term,
        props.learning_steps,
        props.relearning_steps
    )
}

/**
 * A given time goes through TypeConvert.time; with none, the card is due at the current clock
 * time.
 */
fun createEmptyCard(now: Any? = null): Card =
    Card(
        due = now?.let { TypeConvert.time(it) } ?: Clock.System.now(),
        stability = 0.0,
        difficulty = 0.0,
        scheduled_days = 0,
        learning_steps = 0,
        reps = 0,
        lapses = 0,
        state = State.New,
        last_review = null
    )

// Falls back like JavaScript's `||`: null, zero and NaN take the default.
private fun jsOrDefault(value: Double?, default: Double): Double =
    if (value == null || value == 0.0 || value.isNaN()) default else value

/**
 * Same fallback for whole numbers, with no NaN case.
 */
private fun jsOrDefault(value: Int?, default: Int): Int = if (value == null || value == 0) default else value
