/*
 * Provides Player with three pulses, each one stronger than the last, as a pattern built anew per
 * instance. The companion object exposes the preset name.
 */
package com.swmansion.pulsar.presets.generated

import com.swmansion.pulsar.Pulsar
import com.swmansion.pulsar.presets.Player
import com.swmansion.pulsar.types.PatternData
import com.swmansion.pulsar.types.Preset
import com.swmansion.pulsar.types.PresetWithName

class ChirpPreset(haptics: Pulsar) : Player(haptics, buildPattern()), Preset {
    companion object : PresetWithName {
        override val name: String = "Chirp"

        private fun buildPattern(): PatternData {
            val continuous = listOf(
                listOf(
                    listOf(0.000f, 0.000f),
                    listOf(10.000f, 0.350f),
                    listOf(80.000f, 0.000f),
                    listOf(150.000f, 0.450f),
                    listOf(230.000f, 0.000f),
                    listOf(280.000f, 0.550f),
                    listOf(360.000f, 0.000f),
                ),
                listOf(
                    listOf(0.000f, 0.600f),
                    listOf(360.000f, 0.720f),
                ),
            )

            // Each pulse start has a transient. Its second value rises by 0.1 per pulse, from
            // 0.400 to 0.600, and its third value rises from 0.650 to 0.720.
            val transient = listOf(
                listOf(0.000f, 0.400f, 0.650f),
                listOf(150.000f, 0.500f, 0.680f),
                listOf(280.000f, 0.600f, 0.720f),
            )

            return PatternData(continuous, transient)
        }
    }
}
