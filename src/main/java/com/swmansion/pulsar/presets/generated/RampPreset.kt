/*
 * Defines the Ramp preset as four pulses of rising strength. The first curve peaks at 0.38, 0.55,
 * 0.72 and 1.00 at 15, 120, 240 and 380, dropping to 0.00 between them. After the last peak it
 * decays through 0.20 at 520 to 0.00 at 650. The second curve climbs from 0.48 to 0.78 at 380,
 * then eases to 0.75.
 */
package com.swmansion.pulsar.presets.generated

import com.swmansion.pulsar.Pulsar
import com.swmansion.pulsar.presets.Player
import com.swmansion.pulsar.types.PatternData
import com.swmansion.pulsar.types.Preset
import com.swmansion.pulsar.types.PresetWithName

/**
 * Entries sit at 0, 120, 240 and 380. Their middle values step 0.40 to 1.00 by 0.20, and their
 * last values step 0.50 to 0.80 by 0.10.
 */
class RampPreset(haptics: Pulsar) : Player(
    haptics,
    PatternData(
        listOf(
            listOf(
                listOf(0.0f, 0.00f),
                listOf(15.0f, 0.38f),
                listOf(80.0f, 0.00f),
                listOf(120.0f, 0.55f),
                listOf(190.0f, 0.00f),
                listOf(240.0f, 0.72f),
                listOf(310.0f, 0.00f),
                listOf(380.0f, 1.00f),
                listOf(520.0f, 0.20f),
                listOf(650.0f, 0.00f)
            ),
            listOf(
                listOf(0.0f,   0.48f),
                listOf(380.0f, 0.78f),
                listOf(650.0f, 0.75f)
            )
        ),
        listOf(
            listOf(0.0f,   0.40f, 0.50f),
            listOf(120.0f, 0.60f, 0.60f),
            listOf(240.0f, 0.80f, 0.70f),
            listOf(380.0f, 1.00f, 0.80f)
        )
    )
), Preset {
    /**
     * The name lives on the companion object, so it is readable from the class.
     */
    companion object : PresetWithName {
        override val name: String = "Ramp"
    }
}
