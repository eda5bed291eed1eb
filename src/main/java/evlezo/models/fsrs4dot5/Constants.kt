/*
 * Fixes the FSRS-4.5 curve shape, the stability and difficulty ranges, seventeen default weights
 * and a matching seventeen-entry list of per-weight lower and upper limits.
 */
package evlezo.models.fsrs4dot5

import evlezo.frozenList
import evlezo.kit.fsrsModelBounds
import evlezo.kit.dMax
import evlezo.kit.sMin

const val FSRS4Dot5_DECAY: Double = 0.5

// 0.9^(-1 / FSRS4Dot5_DECAY) - 1
const val FSRS4Dot5_FACTOR: Double = 0.2345679012345679
/**
 * Upper limit for the four initial-stability weights, far below the model's sMax of 36500.
 */
const val INIT_S_MAX: Double = 100.0

val FSRS4Dot5_MODEL_BOUNDS: Map<String, Double> = fsrsModelBounds(
    sMin = 0.01,
    sMax = 36500.0,
    dMin = 1.0,
    dMax = 10.0,
)

val FSRS4Dot5_DEFAULT_WEIGHTS: List<Double> = frozenList(
    0.4872,
    1.4003,
    3.7145,
    13.8206,
    5.1618,
    1.2298,
    0.8975,
    0.0310,
    1.6474,
    0.1367,
    1.0461,
    2.1072,
    0.0793,
    0.3246,
    1.5870,
    0.2272,
    2.8755,
)
/**
 * Builds a fresh list on each call; entry five bounds weights[4], the base that initial difficulty
 * and mean reversion start from.
 */
fun FSRS4Dot5ParameterBounds(): List<Pair<Double, Double>> {
    val bounds = FSRS4Dot5_MODEL_BOUNDS
    return mutableListOf(
        bounds.sMin to INIT_S_MAX,
        bounds.sMin to INIT_S_MAX,
        bounds.sMin to INIT_S_MAX,
        bounds.sMin to INIT_S_MAX,
        0.0 to bounds.dMax,
        0.01 to 5.0,
        0.01 to 5.0,
        0.00 to 0.8,
        0.00 to 6.0,
        0.00 to 0.8,
        0.01 to 5.0,
        0.2 to 6.0,
        0.01 to 0.4,
        0.01 to 0.9,
        0.01 to 4.0,
        0.00 to 1.0,
        1.0 to 10.0,
    )
}
