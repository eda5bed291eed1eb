/*
 * Typed getters over field maps; each casts with as Double, so an absent or non-Double entry
 * throws.
 */
package evlezo.kit

val Map<String, Any?>.stability: Double
    get() = get("stability") as Double

val Map<String, Any?>.difficulty: Double
    get() = get("difficulty") as Double

val Map<String, Any?>.stabilityFast: Double
    get() = get("stabilityFast") as Double
