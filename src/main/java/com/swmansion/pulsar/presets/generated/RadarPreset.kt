/*
 * Defines the Radar preset as one blip shape repeated four times, 800 apart, at 0, 800, 1600 and
 * 2400. Each blip rises to 0.55 six units after its start, drops to 0.20 at plus 50 and reaches
 * 0.00 at plus 120. It then holds at zero until the next start. The second curve stays flat at
 * 0.55 up to 2520, where the last blip ends.
 */
package com.swmansion.pulsar.presets.generated

import com.swmansion.pulsar.Pulsar
import com.swmansion.pulsar.presets.Player
import com.swmansion.pulsar.types.PatternData
import com.swmansion.pulsar.types.Preset
import com.swmansion.pulsar.types.PresetWithName

/**
 * There is one entry per blip start, all four set to 0.55 and 0.55. Changing the spacing means
 * moving the curve points and these entries together.
 */
class RadarPreset(haptics: Pulsar) : Player(
    haptics,
    PatternData(
        listOf(
            listOf(
                listOf(0.0f, 0.00f),
                listOf(6.0f, 0.55f),
                listOf(50.0f, 0.20f),
                listOf(120.0f, 0.00f),
                listOf(800.0f, 0.00f),
                listOf(806.0f, 0.55f),
                listOf(850.0f, 0.20f),
                listOf(920.0f, 0.00f),
                listOf(1600.0f, 0.00f),
                listOf(1606.0f, 0.55f),
                listOf(1650.0f, 0.20f),
                listOf(1720.0f, 0.00f),
                listOf(2400.0f, 0.00f),
                listOf(2406.0f, 0.55f),
                listOf(2450.0f, 0.20f),
                listOf(2520.0f, 0.00f)
            ),
            listOf(
                listOf(0.0f, 0.55f),
                listOf(2520.0f, 0.55f)
            )
        ),
        listOf(
            listOf(0.0f,    0.55f, 0.55f),
            listOf(800.0f,  0.55f, 0.55f),
            listOf(1600.0f, 0.55f, 0.55f),
            listOf(2400.0f, 0.55f, 0.55f)
        )
    )
), Preset {
    /**
     * A companion object exposes the name without constructing the preset.
     */
    companion object : PresetWithName {
        override val name: String = "Radar"
    }
}
