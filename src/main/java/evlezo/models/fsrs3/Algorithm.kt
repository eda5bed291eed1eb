/*
 * Gives retrievability 0.9^(elapsed/stability), rounded to 8 decimals, so elapsed equal to
 * stability yields 0.9.
 */
package evlezo.models.fsrs3

import kotlin.math.pow
import evlezo.roundTo

fun forgetting_curve(`elapsed_days`: Double, `stability`: Double): Double {
    return roundTo(0.9.pow(`elapsed_days` / `stability`), 8)
}
