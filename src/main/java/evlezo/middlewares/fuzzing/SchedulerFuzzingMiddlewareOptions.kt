/*
 * Pairs fuzz ranges with a factory building a number generator from a string seed.
 */
package evlezo.middlewares.fuzzing

data class SchedulerFuzzingMiddlewareOptions(
    val fuzzingRange: List<FuzzRange> = FUZZ_RANGES,
    val rng: (String) -> () -> Double = fnv1aMulberry32Rng
)
