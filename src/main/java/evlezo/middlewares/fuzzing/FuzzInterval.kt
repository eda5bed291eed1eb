/*
 * The lower and upper bounds that a fuzzed interval is drawn between.
 */
package evlezo.middlewares.fuzzing

internal data class FuzzInterval(
	val minInterval: Double,
	val maxInterval: Double,
)
