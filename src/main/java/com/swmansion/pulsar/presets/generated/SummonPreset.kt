/*
 * Supplies Player with a pattern whose first list holds one long rise and fall followed by two
 * shorter ones, all ending by 500, with one three-number entry per rise.
 */
package com.swmansion.pulsar.presets.generated

import com.swmansion.pulsar.Pulsar
import com.swmansion.pulsar.presets.Player
import com.swmansion.pulsar.types.PatternData
import com.swmansion.pulsar.types.Preset
import com.swmansion.pulsar.types.PresetWithName

/**
 * The entries sit at 0, 300 and 430, where each rise in the first list starts, and their second
 * numbers 0.8, 0.7 and 0.7 equal those rises' peaks. The second list holds 0.52 through 180, then
 * 0.62 from 300 to 500.
 */
class SummonPreset(haptics: Pulsar) : Player(haptics, PatternData(
	listOf(
		listOf(
			listOf(
				0.toFloat(),
				0.toFloat(),
			),
			listOf(
				10.toFloat(),
				0.8.toFloat(),
			),
			listOf(
				180.toFloat(),
				0.toFloat(),
			),
			listOf(
				300.toFloat(),
				0.7.toFloat(),
			),
			listOf(
				370.toFloat(),
				0.toFloat(),
			),
			listOf(
				430.toFloat(),
				0.7.toFloat(),
			),
			listOf(
				500.toFloat(),
				0.toFloat(),
			),
		),
		listOf(
			listOf(
				0.toFloat(),
				0.52.toFloat(),
			),
			listOf(
				180.toFloat(),
				0.52.toFloat(),
			),
			listOf(
				300.toFloat(),
				0.62.toFloat(),
			),
			listOf(
				500.toFloat(),
				0.62.toFloat(),
			),
		),
	),
	listOf(
		listOf(
			0.toFloat(),
			0.8.toFloat(),
			0.55.toFloat(),
		),
		listOf(
			300.toFloat(),
			0.7.toFloat(),
			0.6.toFloat(),
		),
		listOf(
			430.toFloat(),
			0.7.toFloat(),
			0.6.toFloat(),
		),
	)
)), Preset {
	companion object: PresetWithName {
		override val name: String = "Summon"
	}
}
