package evlezo.models.fsrs4

import kotlin.math.pow

import evlezo.roundTo

/** FSRS-4 power forgetting curve: retrievability after [elapsed_days] at the given [stability]. */
fun forgetting_curve(elapsed_days: Double, stability: Double): Double =
    roundTo((1.0 + elapsed_days / (9.0 * stability)).pow(-1.0), 8)
