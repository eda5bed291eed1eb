package fsrs

/**
 * Private, so only code in this file can use bands.
 */
private data class FuzzRangeBand(
    val start: Double,
    val end: Double,
    val factor: Double
)
