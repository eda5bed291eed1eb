/*
 * Builds the "Rivet" preset. The companion object names it and creates its PatternData, and the
 * class passes that data with the Pulsar instance to Player.
 */
package com.swmansion.pulsar.presets.generated

import com.swmansion.pulsar.Pulsar
import com.swmansion.pulsar.presets.Player
import com.swmansion.pulsar.types.PatternData
import com.swmansion.pulsar.types.Preset
import com.swmansion.pulsar.types.PresetWithName

class RivetPreset(haptics: Pulsar) : Player(haptics, createPattern()), Preset {
    companion object : PresetWithName {
        override val name: String = "Rivet"
        private fun createPattern(): PatternData {
            // The point lists are empty, so only three identical triples remain. Each has 1.0 for
            // both of its later values, and they are spaced evenly at 0, 75 and 150.
            return PatternData(
                listOf(
                    listOf(),
                    listOf(),
                ),
                listOf(
                    listOf(
                        0.0f,
                        1.0f,
                        1.0f,
                    ),
                    listOf(
                        75.0f,
                        1.0f,
                        1.0f,
                    ),
                    listOf(
                        150.0f,
                        1.0f,
                        1.0f,
                    ),
                ),
            )
        }
    }
}
