/*
 * Validates raw field maps into CostAdrPolicy and CostAdrConfig values, stopping at the first
 * failed group of checks with a single issue message. The config schema checks goalCostWeight
 * first, then hands the nested costAdrPolicy entry to the policy schema. The policy schema checks
 * coefficients, weights and retention before it reads the nested bounds. The two map getters at
 * the end read the stored entries back by plain cast.
 */
package evlezo.middlewares.costadr

import kotlin.math.ln
import kotlin.math.ln1p
import evlezo.kit.numberArrayOrNull
import tallelor.schema.SRSSchema
import tallelor.schema.SchemaResult
import tallelor.schema.asNumber
import tallelor.schema.defineSchema
import tallelor.schema.fieldsOf
import tallelor.schema.isFiniteNumber
import tallelor.schema.issues
import tallelor.schema.value

val costAdrPolicySchema: SRSSchema<CostAdrPolicy> = defineSchema { raw ->
    val value = fieldsOf(raw)
    val coefficients = numberArrayOrNull(value?.get("coefficients"))
    val costWeightMin = asNumber(value?.get("costWeightMin"), finite = true)
    val costWeightMax = asNumber(value?.get("costWeightMax"), finite = true)
    val retentionMin = asNumber(value?.get("retentionMin"), finite = true)
    val retentionMax = asNumber(value?.get("retentionMax"), finite = true)

    // Coefficients need exactly 15 entries, each in [-64, 64]; costWeightMin may be 0 but must
    // stay below costWeightMax; retention bounds must lie in the open interval (0, 1) with min
    // below max. The ln1p comparison also rejects weight pairs whose log1p values round to the
    // same double.
    if (
        value == null ||
        coefficients == null ||
        coefficients.size != 15 ||
        coefficients.any { it < -64.0 || it > 64.0 } ||
        costWeightMin == null ||
        costWeightMax == null ||
        costWeightMin < 0.0 ||
        costWeightMax <= costWeightMin ||
        ln1p(costWeightMax) <= ln1p(costWeightMin) ||
        retentionMin == null ||
        retentionMax == null ||
        retentionMin <= 0.0 ||
        retentionMax <= retentionMin ||
        retentionMax >= 1.0
    ) {
        return@defineSchema issues("Expected valid Cost ADR policy")
    }

    val boundsValue = fieldsOf(value["bounds"])
    // With finite = false, sMax may be +infinity, since ln(+inf) still exceeds ln(sMin). The
    // finite-difference check below keeps the d bounds finite: dMax = +inf gives dMax - dMin =
    // +inf, which fails.
    val sMin = asNumber(boundsValue?.get("sMin"), finite = false)
    val sMax = asNumber(boundsValue?.get("sMax"), finite = false)
    val dMin = asNumber(boundsValue?.get("dMin"), finite = false)
    val dMax = asNumber(boundsValue?.get("dMax"), finite = false)

    if (
        boundsValue == null ||
        sMin == null ||
        sMax == null ||
        dMin == null ||
        dMax == null ||
        sMin <= 0.0 ||
        sMax <= sMin ||
        ln(sMax) <= ln(sMin) ||
        dMax <= dMin ||
        !isFiniteNumber(dMax - dMin)
    ) {
        return@defineSchema issues("Expected valid Cost ADR bounds")
    }

    value(
        CostAdrPolicy(
            coefficients = coefficients.toList(),
            costWeightMin = costWeightMin,
            costWeightMax = costWeightMax,
            retentionMin = retentionMin,
            retentionMax = retentionMax,
            bounds = CostAdrBounds(sMin = sMin, sMax = sMax, dMin = dMin, dMax = dMax),
        ),
    )
}

val costAdrConfigSchema: SRSSchema<CostAdrConfig> = defineSchema { raw ->
    val value = fieldsOf(raw)
    val goalCostWeight = asNumber(value?.get("goalCostWeight"), finite = true)
    if (value == null || goalCostWeight == null || goalCostWeight < 0.0 || goalCostWeight > 1024.0) {
        return@defineSchema issues("Expected finite goalCostWeight in [0, 1024]")
    }
    // The policy is validated only after goalCostWeight passes, and its Issues result is returned
    // unchanged, so the caller sees the policy's own message.
    val policy = when (val result = costAdrPolicySchema.validate(value["costAdrPolicy"])) {
        is SchemaResult.Issues -> return@defineSchema result
        is SchemaResult.Value -> result.value
    }
    value(
        CostAdrConfig(
            costAdrPolicy = policy,
            goalCostWeight = goalCostWeight,
        ),
    )
}

/**
 * These getters cast without checking, so they throw if the entry is missing or has another type.
 */
val Map<String, Any?>.costAdrPolicy: CostAdrPolicy
    get() = this["costAdrPolicy"] as CostAdrPolicy

val Map<String, Any?>.goalCostWeight: Double
    get() = this["goalCostWeight"] as Double
