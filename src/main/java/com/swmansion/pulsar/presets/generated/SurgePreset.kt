/*
 * Supplies Player with a pattern whose first list rises and dips four times, each peak higher than
 * the last, and ends at 0 by 330, with one three-number entry per peak.
 */
package com.swmansion.pulsar.presets.generated

import com.swmansion.pulsar.Pulsar
import com.swmansion.pulsar.presets.Player
import com.swmansion.pulsar.types.PatternData
import com.swmansion.pulsar.types.Preset
import com.swmansion.pulsar.types.PresetWithName

/**
 * The peaks run 0.45, 0.58, 0.7 and 0.8 at 8, 75, 145 and 210. The entries at 0, 75, 145 and 210
 * climb in step, with second numbers 0.5, 0.62, 0.74, 0.8 and third numbers 0.82, 0.86, 0.9, 0.92.
 * Meanwhile the second list goes from 0.82 to 0.93 at 210 and settles to 0.9.
 */
class SurgePreset(haptics: Pulsar) : Player(haptics, PatternData(
	listOf(
		listOf(
			listOf(
				0.toFloat(),
				0.toFloat(),
			),
			listOf(
				8.toFloat(),
				0.45.toFloat(),
			),
			listOf(
				60.toFloat(),
				0.1.toFloat(),
			),
			listOf(
				75.toFloat(),
				0.58.toFloat(),
			),
			listOf(
				130.toFloat(),
				0.12.toFloat(),
			),
			listOf(
				145.toFloat(),
				0.7.toFloat(),
			),
			listOf(
				195.toFloat(),
				0.15.toFloat(),
			),
			listOf(
				210.toFloat(),
				0.8.toFloat(),
			),
			listOf(
				330.toFloat(),
				0.toFloat(),
			),
		),
		listOf(
			listOf(
				0.toFloat(),
				0.82.toFloat(),
			),
			listOf(
				210.toFloat(),
				0.93.toFloat(),
			),
			listOf(
				330.toFloat(),
				0.9.toFloat(),
			),
		),
	),
	listOf(
		listOf(
			0.toFloat(),
			0.5.toFloat(),
			0.82.toFloat(),
		),
		listOf(
			75.toFloat(),
			0.62.toFloat(),
			0.86.toFloat(),
		),
		listOf(
			145.toFloat(),
			0.74.toFloat(),
			0.9.toFloat(),
		),
		listOf(
			210.toFloat(),
			0.8.toFloat(),
			0.92.toFloat(),
		),
	)
)), Preset {
	companion object: PresetWithName {
		override val name: String = "Surge"
	}
}
