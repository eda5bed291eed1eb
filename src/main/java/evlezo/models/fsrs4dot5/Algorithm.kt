package evlezo.models.fsrs4dot5

import kotlin.math.pow
import evlezo.roundTo

/**
 * The forgetting curve for FSRS-4.5
 */

fun forgetting_curve(
    elapsed_days: Double,
    stability: Double
): Double =
    roundTo((1 + (FSRS4Dot5_FACTOR * elapsed_days) / stability).pow(-FSRS4Dot5_DECAY), 8)
