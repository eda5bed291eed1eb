/*
 * Model coefficients plus clamp ranges for cost weight, retention and memory state; coefficients
 * needs at least fifteen entries, read in three groups of five.
 */
package evlezo.middlewares.costadr

import tallelor.schema.HasFields

data class CostAdrPolicy(
    val coefficients: List<Double>,
    val costWeightMin: Double,
    val costWeightMax: Double,
    val retentionMin: Double,
    val retentionMax: Double,
    val bounds: CostAdrBounds,
) : HasFields {
    override fun toFields(): Map<String, Any?> = buildMap {
        put("coefficients", coefficients)
        put("costWeightMin", costWeightMin)
        put("costWeightMax", costWeightMax)
        put("retentionMin", retentionMin)
        put("retentionMax", retentionMax)
        put("bounds", bounds)
    }
}
