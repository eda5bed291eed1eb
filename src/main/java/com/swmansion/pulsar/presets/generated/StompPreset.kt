/*
 * Supplies Player with a pattern of two empty lists and three identical three-number entries whose
 * first numbers step 0, 75, 150, an even 75 apart.
 */
package com.swmansion.pulsar.presets.generated

import com.swmansion.pulsar.Pulsar
import com.swmansion.pulsar.presets.Player
import com.swmansion.pulsar.types.PatternData
import com.swmansion.pulsar.types.Preset
import com.swmansion.pulsar.types.PresetWithName

class StompPreset(haptics: Pulsar) : Player(haptics, PatternData(
	listOf(
		listOf<List<Float>>(),
		listOf<List<Float>>(),
	),
	listOf(
		listOf(
			0.toFloat(),
			1.toFloat(),
			0.3.toFloat()
		),
		listOf(
			75.toFloat(),
			1.toFloat(),
			0.3.toFloat()
		),
		listOf(
			150.toFloat(),
			1.toFloat(),
			0.3.toFloat()
		),
	)
)), Preset {
	/**
	 * The name is kept on the companion, so it can be read without an instance.
	 */
	companion object: PresetWithName {
		override val name: String = "Stomp"
	}
}
