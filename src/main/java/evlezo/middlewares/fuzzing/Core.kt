/*
 * Computes the day range that an interval may be fuzzed within, and draws a reproducible random
 * day from that range. getFuzzRange widens the interval by a delta that grows with the interval's
 * size, then clamps the range to the maximum interval and to the elapsed days. A seed string is
 * hashed with FNV-1a, and the hash starts a Mulberry32 generator. withFuzzing chains these steps,
 * and the middleware calls getFuzzRange and the generator in the same way.
 */
package evlezo.middlewares.fuzzing

import kotlinx.datetime.Clock
import evlezo.frozenList
import evlezo.jsRound

internal val FUZZ_RANGES: List<FuzzRange> =
	frozenList(
		*arrayOf(
			FuzzRange(start = 2.5, end = 7.0, factor = 0.15),
			FuzzRange(start = 7.0, end = 20.0, factor = 0.1),
			FuzzRange(start = 20.0, end = Double.POSITIVE_INFINITY, factor = 0.05),
		),
	)

/**
 * A new generator is built on each call, so the same seed always yields the same first value.
 */
internal val fnv1aMulberry32Rng: (String) -> (() -> Double) =
	{ seed ->
		mulberry32(fnv1a32(seed))
	}

internal fun getFuzzRange(
	interval: Double,
	elapsedDays: Double,
	maximumInterval: Double,
	fuzzRanges: List<FuzzRange> = FUZZ_RANGES,
): FuzzInterval {
	// Worked example: interval 10 gives delta 1 + 0.15*4.5 + 0.1*3 + 0 = 1.975, so the range is
	// rounded 8.025..11.975, which is 8..12.
	var delta = 1.0

	for (range in fuzzRanges) {
		delta += range.factor * maxOf(minOf(interval, range.end) - range.start, 0.0)
	}

	val cappedInterval = minOf(interval, maximumInterval)
	var minInterval = maxOf(2.0, jsRound(cappedInterval - delta))
	val maxInterval = minOf(jsRound(cappedInterval + delta), maximumInterval)

	if (cappedInterval > elapsedDays) {
		// When the interval exceeds the elapsed days, the lower bound is kept above the elapsed
		// days.
		minInterval = maxOf(minInterval, elapsedDays + 1)
	}

	// Clamping min to max keeps the range from inverting, for example when maximumInterval is at
	// or below elapsedDays + 1.
	minInterval = minOf(minInterval, maxInterval)

	return FuzzInterval(minInterval = minInterval, maxInterval = maxInterval)
}

// 32-bit FNV-1a hash of the string's UTF-16 code units.
internal fun fnv1a32(str: String): Int {
	var hash = 0x811C9DC5.toInt()

	for (index in str.indices) {
		hash = hash xor str[index].code
		// Int multiplication wraps, which gives the 32-bit product.
		hash *= 0x01000193
	}

	return hash
}

// Mulberry32 generator yielding values in [0, 1).
internal fun mulberry32(seed: Int): () -> Double {
	var state = seed

	return {
		state += 0x6D2B79F5.toInt()
		val nextSeed = state
		val mix = (nextSeed ushr 15) xor nextSeed
		val mix2 = mix * (nextSeed or 1)
		// Infix xor binds looser than +, so the sum is formed first and then xor'd with mix2.
		val mix3 = mix2 + (((mix2 ushr 7) xor mix2) * (mix2 or 61)) xor mix2

		((mix3 xor (mix3 ushr 14)).toUInt().toDouble()) / (UInt.MAX_VALUE.toDouble() + 1.0)
	}
}

fun withFuzzing(
	interval: Double,
	elapsedDays: Double,
	config: FuzzingConfigInput,
	seed: String? = null,
): Double {
	if (
		!config.enableFuzz ||
		interval < 2.5
	) {
		// When fractionalDays is null, it counts as false, so the interval is rounded.
		return if (config.fractionalDays == true) interval else jsRound(interval)
	}

	val fuzzInterval = getFuzzRange(interval = interval, elapsedDays = elapsedDays, maximumInterval = config.maximumInterval)
	val minInterval = fuzzInterval.minInterval
	val maxInterval = fuzzInterval.maxInterval

	// The value r is in [0,1), so floor(r*(max-min+1)+min) falls in min..max. Without a seed, the
	// current epoch milliseconds are used.
	return kotlin.math.floor(
		fnv1aMulberry32Rng(seed ?: Clock.System.now().toEpochMilliseconds().toString())()
			.times(maxInterval - minInterval + 1)
			.plus(minInterval),
	)
}
