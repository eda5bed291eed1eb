/*
 * Caller-supplied fuzzing settings. A null fractionalDays is rounded like false.
 */
package evlezo.middlewares.fuzzing

data class FuzzingConfigInput(
	val enableFuzz: Boolean,
	val maximumInterval: Double,
	val fractionalDays: Boolean? = null,
)
