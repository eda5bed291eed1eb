/*
 * Snapshot of an Alea generator's carry and three state words, restored through setState.
 */
package evlezo.legacy

data class AleaState(
    val c: Double,
    val s0: Double,
    val s1: Double,
    val s2: Double
)
