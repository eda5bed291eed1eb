/*
 * Defines the Push preset as one short swell. The first curve rises to 0.48 by 6, falls to 0.15 at
 * 50 and reaches 0.00 at 90. The second curve eases from 0.52 to 0.50 over the same span.
 */
package com.swmansion.pulsar.presets.generated

import com.swmansion.pulsar.Pulsar
import com.swmansion.pulsar.presets.Player
import com.swmansion.pulsar.types.PatternData
import com.swmansion.pulsar.types.Preset
import com.swmansion.pulsar.types.PresetWithName

/**
 * A single entry at 0 carries 0.50 and 0.52.
 */
class PushPreset(haptics: Pulsar) : Player(
    haptics,
    PatternData(
        listOf(
            listOf(
                listOf(0.0f, 0.00f),
                listOf(6.0f, 0.48f),
                listOf(50.0f, 0.15f),
                listOf(90.0f, 0.00f)
            ),
            listOf(
                listOf(0.0f, 0.52f),
                listOf(90.0f, 0.50f)
            )
        ),
        listOf(
            listOf(0.0f, 0.50f, 0.52f)
        )
    )
), Preset {
    /**
     * The name is on the companion object, so it is readable from the class.
     */
    companion object : PresetWithName {
        override val name: String = "Push"
    }
}
