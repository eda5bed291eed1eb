/*
 * Extension getters read named entries from a bounds map with getValue, so an absent key throws
 * NoSuchElementException. fsrsModelBounds builds only the four s and d keys, so the stabilityFast
 * getters throw on its result. weightsOf reads a config's weights field.
 */
package evlezo.kit

import tallelor.schema.fieldsOf

val Map<String, Double>.sMin: Double
    get() = getValue("sMin")

val Map<String, Double>.sMax: Double
    get() = getValue("sMax")

val Map<String, Double>.dMin: Double
    get() = getValue("dMin")

val Map<String, Double>.dMax: Double
    get() = getValue("dMax")

val Map<String, Double>.stabilityFastMin: Double
    get() = getValue("stabilityFastMin")

val Map<String, Double>.stabilityFastMax: Double
    get() = getValue("stabilityFastMax")

fun fsrsModelBounds(
    sMin: Double,
    sMax: Double,
    dMin: Double,
    dMax: Double
): Map<String, Double> =
    linkedMapOf(
        "sMin" to sMin,
        "sMax" to sMax,
        "dMin" to dMin,
        "dMax" to dMax
    )

fun weightsOf(config: Any?): List<Double>? =
    numberArrayOrNull(fieldsOf(config)?.get("weights"))
