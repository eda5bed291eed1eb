/*
 * Pairs a cost-ADR policy with the goal cost weight the middleware feeds it.
 */
package evlezo.middlewares.costadr

import tallelor.schema.HasFields

data class CostAdrConfig(
    val costAdrPolicy: CostAdrPolicy,
    val goalCostWeight: Double,
) : HasFields {
    override fun toFields(): Map<String, Any?> = buildMap {
        put("costAdrPolicy", costAdrPolicy)
        put("goalCostWeight", goalCostWeight)
    }
}
