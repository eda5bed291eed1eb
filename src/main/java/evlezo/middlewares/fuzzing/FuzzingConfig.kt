/*
 * Holds resolved fuzzing settings and exposes them through toFields as a map ordered like the
 * constructor parameters.
 */
package evlezo.middlewares.fuzzing

import tallelor.schema.HasFields

data class FuzzingConfig(
	val enableFuzz: Boolean,
	val maximumInterval: Double,
	val fractionalDays: Boolean,
) : HasFields {
	override fun toFields(): Map<String, Any> =
		linkedMapOf(
			"enableFuzz" to enableFuzz,
			"maximumInterval" to maximumInterval,
			"fractionalDays" to fractionalDays,
		)
}
