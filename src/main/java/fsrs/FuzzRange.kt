/*
 * Integer bounds from get_fuzz_range, where min_ivl never exceeds max_ivl.
 */
package fsrs

data class FuzzRange(
    val min_ivl: Int,
    val max_ivl: Int
)
