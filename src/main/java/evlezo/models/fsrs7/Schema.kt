/*
 * Turns untyped values into a decay, an FSRS-7 config and an FSRS-7 memory state. Each parser
 * yields a value when the input is valid and otherwise reports issues.
 */
package evlezo.models.fsrs7

import tallelor.schema.SRSSchema
import tallelor.schema.asNumber
import tallelor.schema.defineSchema
import tallelor.schema.fieldsOf
import tallelor.schema.isFiniteNumber
import tallelor.schema.issues
import tallelor.schema.value

import evlezo.kit.numberArrayOrNull

val decaySchema: SRSSchema<Double> = defineSchema<Double> { it: Any? ->
  val decayValue = asNumber(it, true) ?: Double.NaN
  if (decayValue.isFinite() && decayValue >= 0.01 && decayValue <= 0.95) {
    value(decayValue)
  } else {
    issues("Expected finite decay in the range [0.01, 0.95]")
  }
}

val fsrs7ConfigSchema: SRSSchema<FSRS7Config> = defineSchema<FSRS7Config> { it: Any? ->
  val weightsArray = fieldsOf(it)?.get("weights")
  val weights = numberArrayOrNull(weightsArray)
  // The weights must read as a number list whose length is exactly the default count; their ranges
  // are not checked here.
  if (weights != null && weights.size == FSRS7_DEFAULT_WEIGHTS.size) {
    value(FSRS7Config(weights))
  } else {
    issues("Expected FSRS7 config with exactly ${FSRS7_DEFAULT_WEIGHTS.size} finite weights")
  }
}

val FSRS7MemoryStateSchema: SRSSchema<FSRS7State> = defineSchema<FSRS7State> { it: Any? ->
  val raw = fieldsOf(it)
  // All three fields must pass isFiniteNumber before any of them is converted; other fields are
  // not read.
  if (raw == null || !isFiniteNumber(raw["stability"]) || !isFiniteNumber(raw["stabilityFast"]) || !isFiniteNumber(raw["difficulty"])) {
    issues("Expected FSRS7 memory state with finite stability, stabilityFast and difficulty")
  } else {
    value(
      FSRS7State(
        stability = asNumber(raw["stability"]) ?: 0.0,
        stabilityFast = asNumber(raw["stabilityFast"]) ?: 0.0,
        difficulty = asNumber(raw["difficulty"]) ?: 0.0
      )
    )
  }
}
