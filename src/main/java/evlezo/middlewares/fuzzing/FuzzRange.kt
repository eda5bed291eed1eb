/*
 * A band of interval days, from start to end, that adds factor per overlapping day to the fuzz
 * delta.
 */
package evlezo.middlewares.fuzzing

data class FuzzRange(
	val start: Double,
	val end: Double,
	val factor: Double,
)
