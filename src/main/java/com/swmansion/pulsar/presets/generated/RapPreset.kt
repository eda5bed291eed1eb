/*
 * Defines the Rap preset with both point curves left empty, so its pattern consists only of two
 * entries.
 */
package com.swmansion.pulsar.presets.generated

import com.swmansion.pulsar.Pulsar
import com.swmansion.pulsar.presets.Player
import com.swmansion.pulsar.types.PatternData
import com.swmansion.pulsar.types.Preset
import com.swmansion.pulsar.types.PresetWithName

/**
 * The entries at 0 and 120 carry 0.60 then 0.40 as their middle values, and both end with 0.50.
 */
class RapPreset(haptics: Pulsar) : Player(
    haptics,
    PatternData(
        listOf(emptyList(), emptyList()),
        listOf(
            listOf(0.0f, 0.60f, 0.50f),
            listOf(120.0f, 0.40f, 0.50f)
        )
    )
), Preset {
    /**
     * A companion object exposes the name statically.
     */
    companion object : PresetWithName {
        override val name: String = "Rap"
    }
}
