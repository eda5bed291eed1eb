/*
 * Supplies Player with a fixed pattern whose first argument holds two empty lists and whose second
 * holds four three-number entries.
 */
package com.swmansion.pulsar.presets.generated

import com.swmansion.pulsar.Pulsar
import com.swmansion.pulsar.presets.Player
import com.swmansion.pulsar.types.PatternData
import com.swmansion.pulsar.types.Preset
import com.swmansion.pulsar.types.PresetWithName

/**
 * Only the second list carries data here. Its first numbers rise 10, 155, 601, 750, so the gaps
 * are uneven: 145, then 446, then 149.
 */
class StampedePreset(haptics: Pulsar) : Player(haptics, PatternData(
	listOf(
		listOf<List<Float>>(),
		listOf<List<Float>>(),
	),
	listOf(
		listOf(
			10.toFloat(),
			1.toFloat(),
			0.306.toFloat()
		),
		listOf(
			155.toFloat(),
			1.toFloat(),
			0.163.toFloat()
		),
		listOf(
			601.toFloat(),
			0.997.toFloat(),
			0.303.toFloat()
		),
		listOf(
			750.toFloat(),
			1.toFloat(),
			0.153.toFloat()
		),
	)
)), Preset {
	/**
	 * The name is kept on the companion, so it can be read from the class before any Player is
	 * built.
	 */
	companion object: PresetWithName {
		override val name: String = "Stampede"
	}
}
