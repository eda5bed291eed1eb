/*
 * Defines the two default scheduler strategies that FSRS chooses between: the basic strategy when
 * short-term scheduling is enabled, and the long-term one otherwise. It also provides factory
 * functions that build an FSRS instance, whose constructor normalizes the parameters.
 */
@file:JvmName("FSRSKt")

package evlezo.legacy

import evlezo.legacy.impl.BasicScheduler
import evlezo.legacy.impl.LongTermScheduler
import evlezo.legacy.strategies.TSchedulerStrategy

val basicSchedulerStrategy = TSchedulerStrategy { card, now, model, parameters, strategies ->
    BasicScheduler(card, now, model, parameters, strategies)
}

val longTermSchedulerStrategy = TSchedulerStrategy { card, now, model, parameters, strategies ->
    LongTermScheduler(card, now, model, parameters, strategies)
}

fun fsrs(
    params: FSRSParameters,
): FSRS = FSRS(params)

/**
 * Every argument, including null, is passed unchanged to generatorParameters, and the result goes
 * to the FSRS constructor.
 */
fun fsrs(
    request_retention: Double? = null,
    maximum_interval: Int? = null,
    w: List<Double>? = null,
    enable_fuzz: Boolean? = null,
    enable_short_term: Boolean? = null,
    learning_steps: List<String>? = null,
    relearning_steps: List<String>? = null,
): FSRS = FSRS(
    generatorParameters(
        request_retention = request_retention,
        maximum_interval = maximum_interval,
        w = w,
        enable_fuzz = enable_fuzz,
        enable_short_term = enable_short_term,
        learning_steps = learning_steps,
        relearning_steps = relearning_steps,
    ),
)
