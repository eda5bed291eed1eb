/*
 * Builds the "Rebound" preset. The companion object's createPattern produces the PatternData, and
 * the constructor passes it along with the Pulsar instance to Player.
 */
package com.swmansion.pulsar.presets.generated

import com.swmansion.pulsar.Pulsar
import com.swmansion.pulsar.presets.Player
import com.swmansion.pulsar.types.PatternData
import com.swmansion.pulsar.types.Preset
import com.swmansion.pulsar.types.PresetWithName

class ReboundPreset(haptics: Pulsar) : Player(haptics, createPattern()), Preset {
    companion object : PresetWithName {
        override val name: String = "Rebound"
        private fun createPattern(): PatternData {
            // With both inner lists of the first argument empty, only two triples remain, at 0 and
            // 80. Their middle value is 1.0 in both, and the last value drops from 1.0 to 0.3.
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
                        80.0f,
                        1.0f,
                        0.3f,
                    ),
                ),
            )
        }
    }
}
