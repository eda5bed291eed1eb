/*
 * Holds the FSRS-3 model bounds, the 13 default weights, and one (min, max) range per weight.
 */
package evlezo.models.fsrs3

import evlezo.frozenList
import evlezo.kit.fsrsModelBounds
import evlezo.kit.dMax
import evlezo.kit.dMin

val FSRS3_MODEL_BOUNDS = fsrsModelBounds(0.01, 365 * 100.0, 1.0, 10.0)

val FSRS3_DEFAULT_WEIGHTS = frozenList(0.9605, 1.7234, 4.8527, -1.1917, -1.2956, 0.0573, 1.7352, -0.1673, 1.065, 1.8907, -0.3832, 0.5867, 1.0721)

/**
 * Builds a new list on each call, with ranges in weight order; index 2 uses the model's difficulty
 * bounds.
 */
fun FSRS3ParameterBounds(): List<Pair<Double, Double>> {
	return mutableListOf(0.1 to 10.0, 0.1 to 5.0, FSRS3_MODEL_BOUNDS.dMin to FSRS3_MODEL_BOUNDS.dMax, -5.0 to -0.1, -5.0 to -0.1, 0.05 to 0.5, 0.0 to 2.0, -0.8 to -0.15, 0.01 to 1.5, 0.5 to 5.0, -2.0 to -0.01, 0.01 to 0.9, 0.01 to 2.0)

}
