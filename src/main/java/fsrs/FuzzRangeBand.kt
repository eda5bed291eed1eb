package fsrs

/**
 * Private, so only code in this file can use bands.
 */
private data class FuzzRangeBand(
    val start: Double,
    val end: Double,
    val factor: Double
)

private val FUZZ_RANGES = listOf(
    FuzzRangeBand(start = 2.5, end = 7.0, factor = 0.15),
    FuzzRangeBand(start = 7.0, end = 20.0, factor = 0.1),
    FuzzRangeBand(start = 20.0, end = Double.POSITIVE_INFINITY, factor = 0.05),
)

/**
 * The days an interval may be fuzzed to: wider for longer intervals, at least 2, above the
 * elapsed days when the interval is, and at most maximum_interval.
 */
fun get_fuzz_range(interval: Double, elapsed_days: Int, maximum_interval: Int): FuzzRange {
    var delta = 1.0
    for (range in FUZZ_RANGES) {
        delta += range.factor * maxOf(minOf(interval, range.end) - range.start, 0.0)
    }
    val capped = minOf(interval, maximum_interval.toDouble())
    var minIvl = maxOf(2, Math.round(capped - delta).toInt())
    val maxIvl = minOf(Math.round(capped + delta).toInt(), maximum_interval)
    if (capped > elapsed_days) {
        minIvl = maxOf(minIvl, elapsed_days + 1)
    }
    minIvl = minOf(minIvl, maxIvl)
    return FuzzRange(min_ivl = minIvl, max_ivl = maxIvl)
}
