/*
 * Holds the fixed FSRS-4 constants: the model-wide bounds map, the seventeen default weights, and
 * the per-weight clip ranges built partly from that map.
 */
package evlezo.models.fsrs4

import evlezo.frozenList
import evlezo.kit.fsrsModelBounds
import evlezo.kit.sMax
import evlezo.kit.sMin

val FSRS4_MODEL_BOUNDS: Map<String, Double> = fsrsModelBounds(0.01, 36500.0, 1.0, 10.0)

val FSRS4_DEFAULT_WEIGHTS: List<Double> = frozenList(
    *arrayOf(
        0.4, 0.9, 2.3, 10.9, 4.93, 0.94, 0.86, 0.01, 1.49, 0.14,
        0.94, 2.18, 0.05, 0.34, 1.26, 0.29, 2.61,
    ),
)

/** The four initial stabilities use the model's stability bounds; the remaining weights have fixed clips. */
fun FSRS4ParameterBounds(): List<Pair<Double, Double>> =
    FSRS4_MODEL_BOUNDS.let {
        // Entries are positional: pair i clips weight i. The list has seventeen entries, matching
        // FSRS4_DEFAULT_WEIGHTS.
        mutableListOf(
            it.sMin to it.sMax,
            it.sMin to it.sMax,
            it.sMin to it.sMax,
            it.sMin to it.sMax,
            1.0 to 10.0,
            0.1 to 5.0,
            0.1 to 5.0,
            0.0 to 0.5,
            0.0 to 3.0,
            0.1 to 0.8,
            0.01 to 2.5,
            0.5 to 5.0,
            0.01 to 0.2,
            0.01 to 0.9,
            0.01 to 2.0,
            0.0 to 1.0,
            1.0 to 4.0,
        )
    }
