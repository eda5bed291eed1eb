/*
 * Clamp limits for stability and difficulty, exposed as named fields through toFields.
 */
package evlezo.middlewares.costadr

import tallelor.schema.HasFields

data class CostAdrBounds(
    val sMin: Double,
    val sMax: Double,
    val dMin: Double,
    val dMax: Double,
) : HasFields {
    override fun toFields(): Map<String, Any?> = buildMap {
        put("sMin", sMin); put("sMax", sMax); put("dMin", dMin); put("dMax", dMax)
    }
}
