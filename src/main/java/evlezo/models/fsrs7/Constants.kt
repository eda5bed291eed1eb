/*
 * Holds the fixed numbers for the seven-version model: clamp limits for curve state, the default
 * weights, and the bound pair for each weight. The 34 default weights line up by index with the 34
 * pairs that FSRS7ParameterBounds builds.
 */
package evlezo.models.fsrs7

import kotlin.math.ln
import evlezo.frozenList
import evlezo.kit.dMax
import evlezo.kit.dMin
import evlezo.kit.sMin

/**
 * Upper bound for weight entries 1 to 3.
 */
const val INIT_S_MAX = 100.0

const val MIN_T = 1 / 86400.0

const val DR_MIN = 1e-4

const val DR_MAX = 0.9999

/**
 * linkedMapOf keeps the insertion order of the keys.
 */
val FSRS7_MODEL_BOUNDS: Map<String, Double> = linkedMapOf(
    "sMin" to 1e-4,
    "sMax" to 36500.0,
    "stabilityFastMin" to 1e-4,
    "stabilityFastMax" to 36500.0,
    "dMin" to 1.0,
    "dMax" to 10.0,
)

val FSRS7_DEFAULT_WEIGHTS: List<Double> = frozenList(
    0.1104, 2.2395, 3.9221, 11.7841, 6.1686,
    0.6457, 3.6807, 1.9795, 0.0, 1.3826,
    0.7024, 0.5999, 0.8146, 0.6398, 1.0000,
    1.3207, 0.6707, 3.8668, 0.4416, 0.0934,
    1.8631, 0.6162, 1.0869, 0.1567, 0.0801,
    0.2421, 0.9464, 0.1433, 0.7145, 0.0,
    0.5667, 0.3734, 0.5333, 0.3048,
)

/**
 * Builds a new list on each call, and index i holds the bounds of weight i. The order of the add
 * calls therefore decides which weight gets which bound. Entry 0 is [sMin, 50], entries 1 to 3 are
 * [sMin, INIT_S_MAX], and entry 4 is [dMin, dMax].
 */
fun FSRS7ParameterBounds(): List<Pair<Double, Double>> {
    val sMin = FSRS7_MODEL_BOUNDS.sMin
    val dMin = FSRS7_MODEL_BOUNDS.dMin
    val dMax = FSRS7_MODEL_BOUNDS.dMax
    val bounds: MutableList<Pair<Double, Double>> = mutableListOf()
    bounds.add(sMin to 50.0)
    repeat(3) { bounds.add(sMin to INIT_S_MAX) }
    bounds.add(dMin to dMax)
    bounds.add(0.001 to 4.0)
    bounds.add(0.1 to 4.0)
    bounds.add(0.0 to 4.0)
    bounds.add(0.0 to 1.2)
    bounds.add(0.3 to 3.0)
    bounds.add(0.01 to 1.5)
    bounds.add(0.1 to 1.0)
    bounds.add(0.0 to 3.5)
    bounds.add(0.0 to 1.0)
    bounds.add(1.0 to 7.0)
    bounds.add(0.0 to 4.0)
    bounds.add(0.0 to 2.0)
    bounds.add(0.5 to 6.0)
    bounds.add(0.001 to 1.5)
    bounds.add(0.001 to 1.0)
    bounds.add(0.0 to 5.0)
    bounds.add(0.0 to 1.0)
    bounds.add(1.0 to 7.0)
    bounds.add(0.01 to 0.25)
    bounds.add(0.01 to 0.95)
    bounds.add(0.2 to 0.85)
    bounds.add(0.5 to 0.99)
    bounds.add(0.01 to 1.0)
    bounds.add(0.1 to 1.0)
    bounds.add(0.0 to 0.9)
    bounds.add(0.1 to 1.1)
    bounds.add(0.0 to 1.0)
    bounds.add(0.0 to 0.6)
    bounds.add(0.0 to 0.6)
    return bounds
}

/**
 * Computed once, when the file's values are first set up.
 */
val LOG_MIN_T = ln(MIN_T)
