/*
 * Holds the FSRS-6 default weights and per-weight bounds. FSRS6ParameterBounds returns 21 ranges
 * that line up by index with the 21 defaults, whose last entry is the decay.
 */
package evlezo.models.fsrs6

import evlezo.frozenList
import evlezo.kit.fsrsModelBounds
import evlezo.kit.dMax
import evlezo.kit.dMin
import evlezo.kit.sMin

/**
 * Upper bound shared by weights 0 through 3.
 */
internal const val INIT_S_MAX = 100.0
internal const val FSRS6_W17_W18_CEILING = 2.0
internal const val FSRS6_DECAY = 0.1542

internal val FSRS6_MODEL_BOUNDS = fsrsModelBounds(0.001, 36500.0, 1.0, 10.0)

internal val FSRS6_DEFAULT_WEIGHTS = frozenList(
    0.212, 1.2931, 2.3065, 8.2956,
    6.4133, 0.8334, 3.0194, 0.001,
    1.8722, 0.1666, 0.796, 1.4835,
    0.0614, 0.2629, 1.6483, 0.6014,
    1.8729, 0.5425, 0.0912, 0.0658,
    FSRS6_DECAY,
)

internal fun FSRS6ParameterBounds(
    w17W18Ceiling: Double,
    enableShortTerm: Boolean = true,
): List<Pair<Double, Double>> {
    val bounds = FSRS6_MODEL_BOUNDS
    // Weights 17 and 18 share the ceiling the caller passes in. Weight 19's lower bound rises from
    // 0 to 0.01 when short-term is enabled.
    return mutableListOf(
        bounds.sMin to INIT_S_MAX,
        bounds.sMin to INIT_S_MAX,
        bounds.sMin to INIT_S_MAX,
        bounds.sMin to INIT_S_MAX,
        bounds.dMin to bounds.dMax,
        0.001 to 4.0,
        0.001 to 4.0,
        0.001 to 0.75,
        0.0 to 4.5,
        0.0 to 0.8,
        0.001 to 3.5,
        0.001 to 5.0,
        0.001 to 0.25,
        0.001 to 0.9,
        0.0 to 4.0,
        0.0 to 1.0,
        1.0 to 6.0,
        0.0 to w17W18Ceiling,
        0.0 to w17W18Ceiling,
        (if (enableShortTerm) 0.01 else 0.0) to 0.8,
        0.1 to 0.8,
    )
}
