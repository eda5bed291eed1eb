/*
 * Supplies Player with a pattern that repeats a quick rise and slow decay four times, 600 apart,
 * over a flat second list of 0.72 spanning 0 to 2100, with one three-number entry per repeat.
 */
package com.swmansion.pulsar.presets.generated

import com.swmansion.pulsar.Pulsar
import com.swmansion.pulsar.presets.Player
import com.swmansion.pulsar.types.PatternData
import com.swmansion.pulsar.types.Preset
import com.swmansion.pulsar.types.PresetWithName

/**
 * In the first list the opening cycle peaks at 0.4 at 8, while later cycles peak right at 600,
 * 1200 and 1800. Each cycle drops to 0.05 at plus 120 and 0.02 at plus 400, then reaches 0 ten
 * before the next start. The fourth cycle skips the 0.02 step and reaches 0 at 2100. The entries
 * at 0, 600, 1200 and 1800 all carry 0.4, matching that peak, and 0.7.
 */
class SweepPreset(haptics: Pulsar) : Player(haptics, PatternData(
	listOf(
		listOf(
			listOf(
				0.toFloat(),
				0.toFloat(),
			),
			listOf(
				8.toFloat(),
				0.4.toFloat(),
			),
			listOf(
				120.toFloat(),
				0.05.toFloat(),
			),
			listOf(
				400.toFloat(),
				0.02.toFloat(),
			),
			listOf(
				590.toFloat(),
				0.toFloat(),
			),
			listOf(
				600.toFloat(),
				0.4.toFloat(),
			),
			listOf(
				720.toFloat(),
				0.05.toFloat(),
			),
			listOf(
				1000.toFloat(),
				0.02.toFloat(),
			),
			listOf(
				1190.toFloat(),
				0.toFloat(),
			),
			listOf(
				1200.toFloat(),
				0.4.toFloat(),
			),
			listOf(
				1320.toFloat(),
				0.05.toFloat(),
			),
			listOf(
				1600.toFloat(),
				0.02.toFloat(),
			),
			listOf(
				1790.toFloat(),
				0.toFloat(),
			),
			listOf(
				1800.toFloat(),
				0.4.toFloat(),
			),
			listOf(
				1920.toFloat(),
				0.05.toFloat(),
			),
			listOf(
				2100.toFloat(),
				0.toFloat(),
			),
		),
		listOf(
			listOf(
				0.toFloat(),
				0.72.toFloat(),
			),
			listOf(
				2100.toFloat(),
				0.72.toFloat(),
			),
		),
	),
	listOf(
		listOf(
			0.toFloat(),
			0.4.toFloat(),
			0.7.toFloat(),
		),
		listOf(
			600.toFloat(),
			0.4.toFloat(),
			0.7.toFloat(),
		),
		listOf(
			1200.toFloat(),
			0.4.toFloat(),
			0.7.toFloat(),
		),
		listOf(
			1800.toFloat(),
			0.4.toFloat(),
			0.7.toFloat(),
		),
	)
)), Preset {
	companion object: PresetWithName {
		override val name: String = "Sweep"
	}
}
