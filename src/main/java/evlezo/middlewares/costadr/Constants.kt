/*
 * Default cost-ADR settings: a goal cost weight and a policy whose fifteen coefficients form the
 * three groups of five read by evaluateCostAdrRetention.
 */
package evlezo.middlewares.costadr

import evlezo.frozenList

const val COST_ADR_DEFAULT_GOAL_COST_WEIGHT = 64.0

val COST_ADR_DEFAULT_POLICY = CostAdrPolicy(
    coefficients = frozenList(
        -0.202, 9.140, -0.0978, 0.226, -5.310,
        -7.440, 24.100, -0.375, 1.810, -22.900,
        -5.820, 22.300, 1.720, -1.990, -19.400,
    ),
    costWeightMin = 0.0,
    costWeightMax = 1024.0,
    retentionMin = 0.3,
    retentionMax = 0.995,
    bounds = CostAdrBounds(sMin = 0.0001, sMax = 36500.0, dMin = 1.0, dMax = 10.0),
)
