/*
 * Defines the Rain preset as a faint bed with scattered entries. The first curve never exceeds
 * 0.08: it rises to 0.08 at 50 and swings between 0.05 and 0.08. It returns to 0.00 at 950. The
 * second curve holds 0.60 over the same 0 to 950 span.
 */
package com.swmansion.pulsar.presets.generated

import com.swmansion.pulsar.Pulsar
import com.swmansion.pulsar.presets.Player
import com.swmansion.pulsar.types.PatternData
import com.swmansion.pulsar.types.Preset
import com.swmansion.pulsar.types.PresetWithName

/**
 * Twelve entries run from 0 to 850 at uneven gaps of 60 to 100, for example 0, 80, 150, 210. Their
 * middle values range from 0.10 to 0.35 and their last values from 0.50 to 0.70. The final entry
 * at 850 comes before the curves end at 950.
 */
class RainPreset(haptics: Pulsar) : Player(
    haptics,
    PatternData(
        listOf(
            listOf(
                listOf(0.0f, 0.00f),
                listOf(50.0f, 0.08f),
                listOf(200.0f, 0.05f),
                listOf(400.0f, 0.08f),
                listOf(600.0f, 0.05f),
                listOf(850.0f, 0.08f),
                listOf(950.0f, 0.00f)
            ),
            listOf(
                listOf(0.0f, 0.60f),
                listOf(950.0f, 0.60f)
            )
        ),
        listOf(
            listOf(0.0f, 0.20f, 0.60f),
            listOf(80.0f, 0.15f, 0.50f),
            listOf(150.0f, 0.30f, 0.70f),
            listOf(210.0f, 0.10f, 0.50f),
            listOf(310.0f, 0.25f, 0.60f),
            listOf(380.0f, 0.20f, 0.55f),
            listOf(460.0f, 0.35f, 0.65f),
            listOf(520.0f, 0.10f, 0.50f),
            listOf(610.0f, 0.20f, 0.60f),
            listOf(700.0f, 0.15f, 0.55f),
            listOf(760.0f, 0.30f, 0.70f),
            listOf(850.0f, 0.20f, 0.60f)
        )
    )
), Preset {
    /**
     * A companion object lets the name be read from the class without an instance.
     */
    companion object : PresetWithName {
        override val name: String = "Rain"
    }
}
