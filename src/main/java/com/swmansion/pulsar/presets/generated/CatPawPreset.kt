/*
 * Gives Player a pattern of two transient entries and no continuous curves. The companion object
 * carries the preset name, and buildPattern creates new lists for every instance.
 */
package com.swmansion.pulsar.presets.generated

import com.swmansion.pulsar.Pulsar
import com.swmansion.pulsar.presets.Player
import com.swmansion.pulsar.types.PatternData
import com.swmansion.pulsar.types.Preset
import com.swmansion.pulsar.types.PresetWithName

class CatPawPreset(haptics: Pulsar) : Player(haptics, buildPattern()), Preset {
    companion object : PresetWithName {
        override val name: String = "CatPaw"

        private fun buildPattern(): PatternData {
            val continuous = listOf(
                listOf<List<Float>>(),
                listOf<List<Float>>(),
            )

            // The two entries are 74 apart, at 1 and 75. Their second values are equal, while the
            // third value drops from 0.300 to 0.080.
            val transient = listOf(
                listOf(1.000f, 0.600f, 0.300f),
                listOf(75.000f, 0.600f, 0.080f),
            )

            return PatternData(continuous, transient)
        }
    }
}
