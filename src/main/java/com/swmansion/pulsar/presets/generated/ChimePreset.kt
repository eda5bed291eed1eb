/*
 * Creates a two-strike pattern for Player in which a transient entry starts each of two continuous
 * segments. The companion object names the preset, and buildPattern runs again for each new
 * instance.
 */
package com.swmansion.pulsar.presets.generated

import com.swmansion.pulsar.Pulsar
import com.swmansion.pulsar.presets.Player
import com.swmansion.pulsar.types.PatternData
import com.swmansion.pulsar.types.Preset
import com.swmansion.pulsar.types.PresetWithName

class ChimePreset(haptics: Pulsar) : Player(haptics, buildPattern()), Preset {
    companion object : PresetWithName {
        override val name: String = "Chime"

        private fun buildPattern(): PatternData {
            val continuous = listOf(
                listOf(
                    listOf(0.000f, 0.000f),
                    listOf(8.000f, 0.500f),
                    listOf(70.000f, 0.080f),
                    listOf(150.000f, 0.000f),
                    listOf(180.000f, 0.700f),
                    listOf(260.000f, 0.120f),
                    listOf(380.000f, 0.000f),
                ),
                listOf(
                    listOf(0.000f, 0.480f),
                    listOf(150.000f, 0.480f),
                    listOf(180.000f, 0.650f),
                    listOf(380.000f, 0.600f),
                ),
            )

            // The second values, 0.500 and 0.700, match the two peaks of the first curve. The
            // third value at 180 equals the second curve's 0.650 there.
            val transient = listOf(
                listOf(0.000f, 0.500f, 0.500f),
                listOf(180.000f, 0.700f, 0.650f),
            )

            return PatternData(continuous, transient)
        }
    }
}
