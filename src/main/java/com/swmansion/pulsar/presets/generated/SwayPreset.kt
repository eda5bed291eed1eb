/*
 * Supplies Player with a pattern that repeats one swell three times, 700 apart, over a flat second
 * list of 0.22 running from 0 to 1900.
 */
package com.swmansion.pulsar.presets.generated

import com.swmansion.pulsar.Pulsar
import com.swmansion.pulsar.presets.Player
import com.swmansion.pulsar.types.PatternData
import com.swmansion.pulsar.types.Preset
import com.swmansion.pulsar.types.PresetWithName

/**
 * Each swell in the first list rises from 0 to 0.45 twenty later, sags to 0.35 at plus 250 and
 * returns to 0 at plus 500, then holds 0 until the next start. The last swell ends at 1900 with no
 * trailing hold. The three entries at 0, 700 and 1400, one per swell, share 0.5 and 0.25.
 */
class SwayPreset(haptics: Pulsar) : Player(haptics, PatternData(
	listOf(
		listOf(
			listOf(
				0.toFloat(),
				0.toFloat(),
			),
			listOf(
				20.toFloat(),
				0.45.toFloat(),
			),
			listOf(
				250.toFloat(),
				0.35.toFloat(),
			),
			listOf(
				500.toFloat(),
				0.toFloat(),
			),
			listOf(
				700.toFloat(),
				0.toFloat(),
			),
			listOf(
				720.toFloat(),
				0.45.toFloat(),
			),
			listOf(
				950.toFloat(),
				0.35.toFloat(),
			),
			listOf(
				1200.toFloat(),
				0.toFloat(),
			),
			listOf(
				1400.toFloat(),
				0.toFloat(),
			),
			listOf(
				1420.toFloat(),
				0.45.toFloat(),
			),
			listOf(
				1650.toFloat(),
				0.35.toFloat(),
			),
			listOf(
				1900.toFloat(),
				0.toFloat(),
			),
		),
		listOf(
			listOf(
				0.toFloat(),
				0.22.toFloat(),
			),
			listOf(
				1900.toFloat(),
				0.22.toFloat(),
			),
		),
	),
	listOf(
		listOf(
			0.toFloat(),
			0.5.toFloat(),
			0.25.toFloat(),
		),
		listOf(
			700.toFloat(),
			0.5.toFloat(),
			0.25.toFloat(),
		),
		listOf(
			1400.toFloat(),
			0.5.toFloat(),
			0.25.toFloat(),
		),
	)
)), Preset {
	companion object: PresetWithName {
		override val name: String = "Sway"
	}
}
