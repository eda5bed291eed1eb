/*
 * Supplies Player with a pattern of two short point lists and one three-number entry, all of it
 * spanning 0 to 80.
 */
package com.swmansion.pulsar.presets.generated

import com.swmansion.pulsar.Pulsar
import com.swmansion.pulsar.presets.Player
import com.swmansion.pulsar.types.PatternData
import com.swmansion.pulsar.types.Preset
import com.swmansion.pulsar.types.PresetWithName

/**
 * The first list climbs from 0 to 0.72 by 5, eases to 0.2 at 40 and reaches 0 at 80. The second
 * list only drifts from 0.62 to 0.6 over the same span, and the single entry's last number repeats
 * that 0.62 start.
 */
class StrikePreset(haptics: Pulsar) : Player(haptics, PatternData(
	listOf(
		listOf(
			listOf(
				0.toFloat(),
				0.toFloat(),
			),
			listOf(
				5.toFloat(),
				0.72.toFloat(),
			),
			listOf(
				40.toFloat(),
				0.2.toFloat(),
			),
			listOf(
				80.toFloat(),
				0.toFloat(),
			),
		),
		listOf(
			listOf(
				0.toFloat(),
				0.62.toFloat(),
			),
			listOf(
				80.toFloat(),
				0.6.toFloat(),
			),
		),
	),
	listOf(
		listOf(
			0.toFloat(),
			0.75.toFloat(),
			0.62.toFloat(),
		),
	)
)), Preset {
	companion object: PresetWithName {
		override val name: String = "Strike"
	}
}
