/*
 * Per-candidate record of computed retentions and the highest grade done.
 */
package evlezo.middlewares.costadr

import tallelor.primitives.Rating

internal class CostAdrRetentions(
    val retentions: MutableMap<Rating, Double>,
    var lastGrade: Int,
)
