/*
 * Clips, checks and migrates FSRS-7 weight lists. Clipping bounds each weight by
 * FSRS7ParameterBounds and also keeps the first four weights and weights 25 and 26 in order.
 * Checking passes only when clipping would change nothing, and migration fills in the defaults
 * when the input is empty.
 */
package evlezo.models.fsrs7

import evlezo.FSRSValidationError
import evlezo.clamp

fun clipFSRS7Parameters(parameters: List<Double>): List<Double> {
  val next = parameters.toMutableList()

  // A list shorter than the defaults comes back as an unclipped copy.
  if (next.size >= FSRS7_DEFAULT_WEIGHTS.size) {
    for ((i, bound) in FSRS7ParameterBounds().withIndex()) {
      val (boundMinValue, boundMaxValue) = bound
      var minValue = boundMinValue.toDouble()
      val maxValue = boundMaxValue.toDouble()

      if (i in 1..3) {
        // next[i - 1] has already been clipped in this pass, so for input [2.0, 1.0, ...] the
        // lower bound of weight 1 becomes 2.0.
        minValue = maxOf(minValue, next[i - 1])
      } else if (i == 26) {
        minValue = maxOf(minValue, next[25])
      }

      next[i] = clamp(
        if (kotlin.math.abs(next[i]) <= Double.MAX_VALUE) next[i] else minValue,
        minValue,
        maxValue,
      )
    }
  }

  return next
}

fun checkFSRS7Parameters(parameters: List<Double>): List<Double> {
  if (parameters.size != FSRS7_DEFAULT_WEIGHTS.size) {
    throw FSRSValidationError("Expected FSRS7 weights within model bounds.")
  }

  val clipped = clipFSRS7Parameters(parameters)

  for (i in clipped.indices) {
    if (clipped[i] != parameters[i]) {
      throw FSRSValidationError("Expected FSRS7 weights within model bounds.")
    }
  }

  return parameters
}

fun migrateFSRS7Parameters(parameters: List<Double>? = null): List<Double> {
  if (parameters == null || parameters.isEmpty()) return FSRS7_DEFAULT_WEIGHTS.toList()

  if (parameters.size != FSRS7_DEFAULT_WEIGHTS.size) {
    throw FSRSValidationError(
      "Invalid parameters length \"${parameters.size}\", expected 34. FSRS-7 requires its own weights; replay review history to migrate memory states."
    )
  }

  return parameters.toList()
}
