package evlezo.legacy

/**
 * Filled by get_fuzz_range from the first and second components of getFuzzRange's result.
 */
data class FuzzRange(
    val min_ivl: Double,
    val max_ivl: Double,
)
